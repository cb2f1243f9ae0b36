package de.dalsano.cds;

/**
 * Concepts of the CDS vocabulary. The boolean marks transitive relations and must match the
 * transitivity triples that CdsIdT.addAxiomaticTriples emits: hasAfter, hasBefore, sameAs,
 * hasSubType and hasSuperType.
 */
public enum CdsId {

	/*-- meta types --*/
	hasInverse("has inverse", false, Kind.Relation),
	type_relation("relation", false, Kind.Item),
	type_transitiveRelation("transitive relation", false, Kind.Item),
	type_symmetricRelation("symmetric relation", false, Kind.Item),
	/* --another concept relation--*/
	hasRelated("is related to", false, Kind.Relation),
	/*-- express directionality --*/
	hasTarget("links to", false, Kind.Relation), // TODO use an own concept
																								// called "Direction(ality)" with "has
																								// normal direction", "reversed
																								// direction", "undirected"
	hasSource("is linked from", false, Kind.Relation),
	/*-- similarity --*/
	hasSimilar("is similar to", false, Kind.Relation),
	/*-- annotation --*/
	hasAnnotationMember("annotates", false, Kind.Relation),
	hasAnnotation("has annotation", false, Kind.Relation),

	hasAfter("comes before", true, Kind.Relation),
	hasBefore("comes after", true, Kind.Relation),
	/*-- embedding --*/
	hasDetail("has detail", false, Kind.Relation),
	hasContext("has context", false, Kind.Relation),

	// special links
	hasAutoLinkTarget("auto-links to", false, Kind.Relation),
	hasAutoLinkSource("auto-linked from", false, Kind.Relation),
	hasManualLinkTarget("wiki-links to", false, Kind.Relation),
	hasManualLinkSource("wiki-linked from", false, Kind.Relation),

	/*-- semantic identity --*/
	sameAs("is same as", true, Kind.Relation),
	replaces("replaces", false, Kind.Relation),
	replacedBy("is replaced by", false, Kind.Relation),
	isAliasOf("is alias for", false, Kind.Relation),
	hasAlias("has alias", false, Kind.Relation),

	/* -- tags --*/
	hasTagMember("is tag of", false, Kind.Relation),
	hasTag("is tagged with", false, Kind.Relation),

	/*-- categories --*/
	hasSubType("has subType", true, Kind.Relation),
	hasSuperType("is subtype of", true, Kind.Relation),

	/*-- composition --*/
	hasPart("has part", false, Kind.Relation),
	isPartOf("is part of", false, Kind.Relation),

	/*-- instantiation --*/
	hasInstance("has instance", false, Kind.Relation),
	hasType("has type", false, Kind.Relation);;

	/**
	 * Item constants (the type_ ones) can be subject or object of a triple. Relation constants are
	 * predicates.
	 */
	public static enum Kind {
		Relation, Item
	};

	private boolean isTransitiveRelation;
	private String label;

	private CdsId inverse;
	private Kind kind;

	/**
	 * Necessary because enums can not have special values at init
	 */
	public static void initInverses() {
		// Each call links both sides of the pair. Constants that appear in no pair,
		// such as type_relation or hasAutoLinkTarget, keep a null inverse.
		hasInverse.setInverse(hasInverse);
		hasRelated.setInverse(hasRelated);
		hasTarget.setInverse(hasSource);
		hasAnnotationMember.setInverse(hasAnnotation);
		hasTagMember.setInverse(hasTag);
		hasInstance.setInverse(hasType);
		hasAfter.setInverse(hasBefore);
		hasDetail.setInverse(hasContext);
		hasSubType.setInverse(hasSuperType);
		hasPart.setInverse(isPartOf);
		hasTarget.setInverse(hasSource);
		hasSimilar.setInverse(hasSimilar);
		sameAs.setInverse(sameAs);
		isAliasOf.setInverse(hasAlias);
		replaces.setInverse(replacedBy);
	}

	static {
		// Runs after every constant is constructed, so both sides of each pair exist when they are
		// linked.
		initInverses();
	}

	/**
	 * @return true if this is some kind of relationship/relation
	 */
	public boolean isRelation() {
		return this.kind == Kind.Relation;
	}

	public boolean isTransitiveRelation() {
		return this.isTransitiveRelation;
	}

	public String getLabel() {
		return this.label;
	}

	CdsId(final String label, final boolean isTransitiveRelation, final Kind kind) {
		// Only relations may be transitive. This is checked only when assertions are enabled.
		assert !isTransitiveRelation || kind == Kind.Relation;
		this.label = label;
		this.isTransitiveRelation = isTransitiveRelation;
		this.kind = kind;
	}

	public CdsId getInverse() {
		return this.inverse;
	}

	/**
	 * This mutates shared enum state, so it changes getInverse for all code using this constant.
	 */
	public void setInverse(final CdsId inverse) {
		this.inverse = inverse;
		if (inverse != null) {
			inverse.inverse = this;
		}
	}

	/**
	 * @return true if this IConcept could be used as subject or object in a
	 *         triple
	 */
	public boolean isItem() {
		return this.kind == Kind.Item;
	}

}
