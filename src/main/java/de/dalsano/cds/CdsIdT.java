/*
 * Turns each CdsId constant into a token of the caller's type T through an IIdMapper and keeps the
 * tokens in public fields, one per constant. The constructor stores the mapper and runs init(), so
 * every field is filled before any other method reads it. values() returns all tokens as one
 * array. addAxiomaticTriples writes the vocabulary's own schema into an ITripleSink: inverse
 * pairs, relation typing, the sub-relation tree, and which relations are transitive or symmetric.
 * It builds these from the shared meta tokens hasInverse, hasType, type_relation and hasSubType.
 */
package de.dalsano.cds;

import org.xydra.index.ITripleSink;

/**
 * CDS tokens of type T, representing the {@link CdsId}s.
 * 
 * Export-getters are unchecked to keep the user API simple without adding the
 * risk of inconsistency
 * 
 * @param <T>
 *            tokens
 */
@SuppressWarnings("all")
public class CdsIdT<T> {

	/**
	 * Supplies the token for a CdsId; init() calls it exactly once for each of the 31 enum
	 * constants.
	 */
	public interface IIdMapper<T> {

		T toId(CdsId cdsEnum);

	}

	/**
	 * Kept after construction only for getMapper(); every token is already resolved by then.
	 */
	private final IIdMapper<T> mapper;

	/*-- meta types --*/
	public T hasInverse;

	/**
	 * Like every token field, this is public and non-final: init() fills it once, but a caller can
	 * reassign it, and values() and addAxiomaticTriples read whatever it holds at that moment.
	 */
	public T type_transitiveRelation;
	public T type_symmetricRelation;

	/* --another concept relation--*/

	public T hasRelated;

	/*-- express directionality --*/

	public T hasTarget, hasManualLinkTarget, hasAutoLinkTarget;
	public T hasSource, hasManualLinkSource, hasAutoLinkSource;

	/*-- similarity --*/

	public T hasSimilar;
	/*-- annotation --*/

	public T hasAnnotationMember;
	public T hasAnnotation;
	/*-- order --*/

	public T hasAfter;
	public T hasBefore;

	/*-- embedding --*/

	public T hasDetail;
	public T hasContext;

	/*-- semantic identity --*/

	public T sameAs;
	public T replaces;
	public T replacedBy;
	public T isAliasOf;
	public T hasAlias;

	/* -- tags --*/

	public T hasTagMember;
	public T hasTag;

	/*-- categories --*/
	public T hasSubType;
	public T hasSuperType;

	/*-- composition --*/
	public T hasPart;
	public T isPartOf;

	/*-- instantiation --*/

	public T hasInstance;
	public T hasType;

	/**
	 * Root type of the relation hierarchy: addAxiomaticTriples types every relation it adds as
	 * type_relation and makes the symmetric and transitive types its sub-types.
	 */
	public T type_relation;

	public IIdMapper<T> getMapper() {
		return this.mapper;
	}

	public CdsIdT(final IIdMapper<T> mapper) {
		this.mapper = mapper;
		init();
	}

	/**
	 * Holds all 31 tokens, one per CdsId constant, but not in the enum's declaration order. The
	 * array is created as Object[] and cast, so its runtime component type is Object whatever T
	 * is.
	 */
	public T[] values() {
		return (T[]) new Object[] {
		this.hasAfter, this.hasAlias, this.hasAnnotation, this.hasAnnotationMember, this.hasBefore,
				this.hasContext, this.hasDetail, this.hasInstance, this.hasInverse, this.hasPart, this.hasRelated,
				this.hasSimilar, this.hasSource, this.hasSubType, this.hasSuperType, this.hasTag,
				this.hasTagMember, this.hasTarget, this.hasType, this.isAliasOf, this.isPartOf, this.replacedBy,
				this.replaces, this.sameAs,
				this.type_transitiveRelation, this.type_symmetricRelation,

				this.type_relation,

				this.hasAutoLinkSource, this.hasAutoLinkTarget, this.hasManualLinkTarget, this.hasManualLinkSource

		};
	}

	/**
	 * Set only after all tokens are assigned, so a repeated init() returns without calling the
	 * mapper again.
	 */
	private boolean initDone;

	/**
	 * Synchronized with the initDone check so a concurrent second call waits and then returns. The
	 * mapper is called in the order written here, not CdsId order, so a mapper that hands out
	 * increasing numbers gives hasInverse the first one.
	 */
	private synchronized void init() {
		// intern tokens
		if (this.initDone) {
			return;
		}
		this.hasInverse = getMapper().toId(CdsId.hasInverse);
		this.type_transitiveRelation = getMapper().toId(CdsId.type_transitiveRelation);
		this.type_symmetricRelation = getMapper().toId(CdsId.type_symmetricRelation);

		/* another concept relation */
		this.hasRelated = getMapper().toId(CdsId.hasRelated);

		/* express directionality */
		this.hasTarget = getMapper().toId(CdsId.hasTarget);
		this.hasSource = getMapper().toId(CdsId.hasSource);

		/* similarity */
		this.hasSimilar = getMapper().toId(CdsId.hasSimilar);

		/* annotation */
		this.hasAnnotationMember = getMapper().toId(CdsId.hasAnnotationMember);
		this.hasAnnotation = getMapper().toId(CdsId.hasAnnotation);
		/* order */
		this.hasAfter = getMapper().toId(CdsId.hasAfter);
		this.hasBefore = getMapper().toId(CdsId.hasBefore);

		/* embedding */
		this.hasDetail = getMapper().toId(CdsId.hasDetail);
		this.hasContext = getMapper().toId(CdsId.hasContext);

		/* special links */
		this.hasAutoLinkTarget = getMapper().toId(CdsId.hasAutoLinkTarget);
		this.hasAutoLinkSource = getMapper().toId(CdsId.hasAutoLinkSource);
		this.hasManualLinkTarget = getMapper().toId(CdsId.hasManualLinkTarget);
		this.hasManualLinkSource = getMapper().toId(CdsId.hasManualLinkSource);

		/* semantic identity */
		this.sameAs = getMapper().toId(CdsId.sameAs);
		this.replaces = getMapper().toId(CdsId.replaces);
		this.replacedBy = getMapper().toId(CdsId.replacedBy);
		this.isAliasOf = getMapper().toId(CdsId.isAliasOf);
		this.hasAlias = getMapper().toId(CdsId.hasAlias);

		/* tags */
		this.hasTagMember = getMapper().toId(CdsId.hasTagMember);
		this.hasTag = getMapper().toId(CdsId.hasTag);

		/* categories */
		this.hasSubType = getMapper().toId(CdsId.hasSubType);
		this.hasSuperType = getMapper().toId(CdsId.hasSuperType);

		/* composition */
		this.hasPart = getMapper().toId(CdsId.hasPart);
		this.isPartOf = getMapper().toId(CdsId.isPartOf);

		/* instantiation */
		this.hasInstance = getMapper().toId(CdsId.hasInstance);
		this.hasType = getMapper().toId(CdsId.hasType);

		this.type_relation = getMapper().toId(CdsId.type_relation);

		// Only hasRelated is checked, and only when assertions are enabled; null results for other
		// constants are stored as returned.
		assert this.hasRelated != null;

		this.initDone = true;
	}

	/**
	 * The super-relation arguments form a tree rooted at hasRelated: for example, hasInstance sits
	 * under hasTagMember, which sits under hasAnnotationMember, then hasTarget, then hasRelated.
	 * hasRelated itself gets no super-relation and is added as its own inverse.
	 */
	public void addAxiomaticTriples(final ITripleSink<T, T, T> tripleSink) {
		assert tripleSink != null;
		assert this.hasRelated != null;

		/* relation */
		addSoloRelation(tripleSink, this.hasRelated, this.hasRelated);

		/* another concept relation */
		addRelation(this.hasRelated, tripleSink, this.hasSimilar, this.hasSimilar);

		/* express directionality */
		addRelation(this.hasRelated, tripleSink, this.hasTarget, this.hasSource);

		/* order */
		addRelation(this.hasTarget, tripleSink, this.hasAfter, this.hasBefore);

		/* annotation */
		addRelation(this.hasTarget, tripleSink, this.hasAnnotationMember, this.hasAnnotation);

		/* embedding */
		addRelation(this.hasTarget, tripleSink, this.hasDetail, this.hasContext);

		/* instantiation */
		addRelation(this.hasTagMember, tripleSink, this.hasInstance, this.hasType);

		/* composition */
		addRelation(this.hasDetail, tripleSink, this.hasPart, this.isPartOf);

		/* categories */
		addRelation(this.hasDetail, tripleSink, this.hasSubType, this.hasSuperType);

		/* tags */
		addRelation(this.hasAnnotationMember, tripleSink, this.hasTagMember, this.hasTag);

		/* semantic identity */
		addRelation(this.hasSimilar, tripleSink, this.isAliasOf, this.hasAlias);
		addRelation(this.hasSimilar, tripleSink, this.replaces, this.replacedBy);
		// sameAs is both relation and inverse, so (sameAs hasType type_relation) reaches the sink
		// twice; hasRelated and hasSimilar are handled the same way.
		addRelation(this.hasSimilar, tripleSink, this.sameAs, this.sameAs);

		addRelation(this.hasTarget, tripleSink, this.hasAutoLinkTarget, this.hasAutoLinkSource);
		addRelation(this.hasTarget, tripleSink, this.hasManualLinkTarget, this.hasManualLinkSource);

		/* set meta-relations transitivity. */
		tripleSink.index(this.hasAfter, this.hasType, this.type_transitiveRelation);
		tripleSink.index(this.hasBefore, this.hasType, this.type_transitiveRelation);
		tripleSink.index(this.sameAs, this.hasType, this.type_transitiveRelation);
		tripleSink.index(this.hasSubType, this.hasType, this.type_transitiveRelation);
		tripleSink.index(this.hasSuperType, this.hasType, this.type_transitiveRelation);

		// hasSimilar, though its own inverse, gets no symmetric triple here; the r10 rule in
		// CdsRules can derive one from (hasSimilar hasInverse hasSimilar).
		tripleSink.index(this.hasInverse, this.hasType, this.type_symmetricRelation);
		tripleSink.index(this.sameAs, this.hasType, this.type_symmetricRelation);
		tripleSink.index(this.hasRelated, this.hasType, this.type_symmetricRelation);

		/* symmetric and transitive relations are sub-types of relation */
		tripleSink.index(this.type_relation, this.hasSubType, this.type_symmetricRelation);
		tripleSink.index(this.type_relation, this.hasSubType, this.type_transitiveRelation);
	}

	/**
	 * Adds a relation with its inverse and types both as relation.
	 */
	private void addSoloRelation(final ITripleSink<T, T, T> tripleSink, final T relation, final T inverseRelation) {
		addSoloRelation(tripleSink, relation, inverseRelation, this.hasInverse, this.hasType, this.type_relation);
	}

	/**
	 * Takes every meta token as an argument and reads no fields. It indexes the inverse link in
	 * one direction only, relation to inverseRelation.
	 */
	private static <T> void addSoloRelation(final ITripleSink<T, T, T> tripleSink, final T relation,
			final T inverseRelation, final T hasInverse, final T hasType, final T type_relation) {
		tripleSink.index(relation, hasInverse, inverseRelation);

		tripleSink.index(relation, hasType, type_relation);
		tripleSink.index(inverseRelation, hasType, type_relation);
	}

	/**
	 * adds a pair of relations (is relation, has inverse, has type, has sub-type)
	 *
	 * @param superRelation
	 *            is the relation implying the relation and inverse relation
	 * @param relation
	 *            is the first sub-relation
	 * @param inverseRelation
	 *            is the second sub-relation
	 */
	private void addRelation(final T superRelation, final ITripleSink<T, T, T> tripleSink, final T relation,
			final T inverseRelation) {
		addRelation(tripleSink, relation, inverseRelation, superRelation, this.hasInverse, this.hasType,
				this.type_relation, this.hasSubType);
	}

	/**
	 * Example for the order pair: (hasAfter hasInverse hasBefore), (hasAfter hasType
	 * type_relation), (hasBefore hasType type_relation), then (hasTarget hasSubType hasAfter).
	 * Only relation, not inverseRelation, is placed under superRelation.
	 */
	private static <T> void addRelation(final ITripleSink<T, T, T> tripleSink, final T relation,
			final T inverseRelation, final T superRelation, final T hasInverse, final T hasType, final T type_relation,
			final T hasSubType) {
		addSoloRelation(tripleSink, relation, inverseRelation, hasInverse, hasType, type_relation);
		tripleSink.index(superRelation, hasSubType, relation);
	}

}
