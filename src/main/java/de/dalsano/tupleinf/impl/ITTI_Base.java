package de.dalsano.tupleinf.impl;

import de.dalsano.tupleinf.IInverseTransitiveTupleIndex;
import de.dalsano.tupleinf.InfLayerRead;

import java.util.Iterator;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.DebugUtils;

/**
 * Basic functionality for {@link IInverseTransitiveTupleIndex}.
 *
 * @param <T> type of the tuple elements and of p
 */
public abstract class ITTI_Base<T> implements IInverseTransitiveTupleIndex<T> {

	private static final Logger log = LoggerFactory.getLogger(ITTI_Base.class);

	/** any constraint */
	protected final Constraint<T> ANY = new Wildcard<T>();

	/** relation tags that I am responsible for. can never be null. */
	protected final T p;
	/** I am want to be thread-safe? */
	private final boolean concurrent;

	/** flag set if this relation p' is symmetric */
	protected boolean effectiveSymmetric;
	/** flag set if this relation p' is transitive */
	protected boolean effectiveTransitive;
	/** What we want to set as new symmetric flag */
	protected boolean flagSymmetric;
	/** What we want to set as new transitive flag. */
	protected boolean flagTransitive;

	/**
	 * inverse index (but not p')
	 * 
	 * TODO make non-null: 'this' instead of null
	 */
	private ITTI_Base<T> inverseIndex;
	protected boolean isDirtyInf = false;
	private boolean isPrimary;

	/**
	 * Make an Iterator which transforms each tuple of given iterator to
	 * inverted tuples.
	 * 
	 * @param it
	 * @return
	 */
	protected static <T> Iterator<KeyEntryTuple<T, T>> invert(final Iterator<KeyEntryTuple<T, T>> it) {
		return Iterators.transform(it, TUPLE_INVERTER);
	}

	/**
	 * Raw types let one shared instance serve every T; the result is a new tuple with first and
	 * second swapped, e.g. (a,b) becomes (b,a).
	 */
	protected static final ITransformer TUPLE_INVERTER = new ITransformer<KeyEntryTuple, KeyEntryTuple>() {
		@Override
		public KeyEntryTuple transform(final KeyEntryTuple t) {
			return new KeyEntryTuple(t.getSecond(), t.getFirst());
		}
	};

	public ITTI_Base(final T p, final boolean concurrent) {
		this.p = p;
		this.concurrent = concurrent;

		this.effectiveSymmetric = false;
		this.effectiveTransitive = false;
		this.flagSymmetric = false;
		this.flagTransitive = false;
		this.inverseIndex = null;
		this.isDirtyInf = false;
		this.isPrimary = true;
	}

	/**
	 * Invariants: a symmetric index is primary and has no inverse; a primary's inverse is
	 * secondary; a secondary always has an inverse. Checked only with assertions enabled.
	 */
	protected final void checkAssertions() {
		if (this.effectiveSymmetric) {
			assert this.isPrimary;
			assert this.inverseIndex == null;
		}
		if (this.inverseIndex != null) {
			assert !this.effectiveSymmetric;
		}
		if (this.effectiveTransitive && this.inverseIndex != null) {
			// The result is discarded; this call has no effect beyond what isTransitive itself
			// does.
			this.inverseIndex.isTransitive();
		}
		if (this.isPrimary && this.inverseIndex != null) {
			assert !this.inverseIndex.isPrimary;
		}
		if (!this.isPrimary) {
			assert this.inverseIndex != null : "a secondary index always has an inverse";
		}
	}

	/** @see #primary__clearInf() */
	@Override
	public final void clearInf() {
		// All state lives in the primary; a secondary forwards every operation to its inverse.
		if (isSecondary()) {
			getInverseIndex().primary__clearInf();
		} else {
			primary__clearInf();
		}
	}

	@Override
	public final boolean contains(final Constraint<T> cA, final Constraint<T> cB, final InfLayerRead infLayer) {
		if (log.isDebugEnabled()) {
			log.debug("Tuplequery " + this.p + ".(" + cA + "," + cB + ")");
		}
		if (isSecondary()) {
			// Constraints are swapped because the secondary's (a,b) is stored as (b,a) in the
			// primary.
			return getInverseIndex().primary__contains(cB, cA, infLayer);
		} else {
			return primary__contains(cA, cB, infLayer);
		}
	}

	@Override
	final public boolean contains(final T a, final T b, final InfLayerRead infLayer) {
		if (log.isDebugEnabled()) {
			log.debug("Tuplequery " + this.p + ".(" + a + "," + b + ")");
		}
		if (isSecondary()) {
			return getInverseIndex().primary__contains(b, a, infLayer);
		} else {
			return primary__contains(a, b, infLayer);
		}
	}

	/**
	 * @param a
	 * @param b
	 * @return true iff there was something deleted. Note that deleting a tuple
	 *         that was only inferred is not possible and will return false.
	 */
	@Override
	public final boolean deIndex(final T a, final T b) {
		boolean success;
		if (isSecondary()) {
			// Returns false for tuples that exist only through inference, as the primary deletes
			// base tuples only.
			success = getInverseIndex().primary__deIndex(b, a);
		} else {
			success = primary__deIndex(a, b);
		}
		return success;
	}

	protected abstract void do__clearBase();

	/**
	 * Remove the just inferred tuples, do not mark this as a 'cache'.
	 * 
	 */
	protected abstract void do__clearInfd();

	protected abstract void do__contentToString(StringBuilder buf);

	protected final void do__dump() {
		log.info(do__metaDataToString());
		do__dumpContent();
	}

	protected abstract void do__dumpContent();

	protected final void do__markInferenceAsComplete() {
		this.isDirtyInf = false;
	}

	protected final void do__markInferenceAsDirty() {
		this.isDirtyInf = true;
	}

	protected final String do__metaDataToString() {
		return "p='"
				+ getP()
				+ "' -> "
				+ "inv="
				+ (hasInverse() ? "'" + getInverseIndex().getP() + "'" : "--")
				+ " "
				+ DebugUtils.flagToString("primary", this.isPrimary)
				+ " "
				+ DebugUtils.flagToString("trans", this.effectiveTransitive)
				+ ""
				+ "("
				+ DebugUtils.flagToString("flag", this.flagTransitive)
				+ ") "
				+ DebugUtils.flagToString("symm", this.effectiveSymmetric)
				+ ""
				+ "("
				+ DebugUtils.flagToString("flag", this.flagSymmetric)
				+ ") "
				+ DebugUtils.flagToString("dirty", this.isDirtyInf);
	}

	/**
	 * Note that we cannot tell if the inverse/secondary also points to a
	 * different inverse
	 */
	private void do__setNoInverseIndexAndClearAll() {
		this.inverseIndex = null;
		this.isPrimary = true;
		this.effectiveSymmetric = this.flagSymmetric; // binary flag
		this.effectiveTransitive = this.flagTransitive; // binary flag
		do__clearBase();
		do__clearInfd();
	}

	/**
	 * Set {@link #flagSymmetric} to a given flag symmetric and return true if
	 * flag has changed. This assumes that either this instance is primary, or
	 * the inverse is.
	 * 
	 * @param symmetric
	 * @return true if the flag has changed, false if it has not.
	 */
	private final boolean do__setSymmetric(final boolean symmetric) {
		final boolean changes = this.flagSymmetric != symmetric;
		/*
		 * TODO set immediately, so calling implicit markAsDirty on
		 * primary-inverse will not set it back?
		 */
		this.flagSymmetric = symmetric;
		return changes;
	}

	/**
	 * @param primaryInverseIndex != null
	 */
	@Override
	public final void do__setToSecondaryWithPrimaryInverseIndex(
			final IInverseTransitiveTupleIndex<T> primaryInverseIndex) {
		assert primaryInverseIndex != null;
		if (log.isDebugEnabled()) {
			log.debug("Set '" + getP() + "'.inverseIndex = '" + primaryInverseIndex.getP() + "'");
		}
		this.inverseIndex = (ITTI_Base<T>) primaryInverseIndex;
		// A secondary holds no authoritative data; all reads and writes are redirected to the
		// primary, so its own inference state is kept dirty.
		do__markInferenceAsDirty(); // secondary must always be dirty
		this.isPrimary = false;
	}

	/**
	 * Set {@link #flagTransitive} to a given flag transitive and return true if
	 * flag has changed.
	 * 
	 * @param transitive
	 * @return true if the flag has changed, false if it has not.
	 */
	private final boolean do__setTransitive(final boolean transitive) {
		final boolean changes = this.flagTransitive != transitive;
		// TODO set immediately, so calling implicit markAsDirty on
		// primary-inverse will not set it back?
		this.flagTransitive = transitive;
		return changes;
	}

	/** @see IDump#dump(boolean) */
	protected final String do__toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append(do__metaDataToString()).append("\n");
		do__contentToString(buf);
		return buf.toString();
	}

	protected abstract Iterator<KeyEntryTuple<T, T>> do__tupleIterator(final Constraint<T> cA,
			final Constraint<T> cB);

	@Override
	public final void dump(final boolean dumpAll) {
		// With dumpAll the secondary prints only a pointer, so the shared content is dumped once,
		// by the primary.
		if (dumpAll && isSecondary()) {
			if (log.isInfoEnabled()) {
				log.info("...see at inverse '" + getInverseIndex().getP() + "'");
			}
			return;
		}
		if (isSecondary()) {
			getInverseIndex().primary__dump();
		} else {
			primary__dump();
		}
	}

	@Override
	public final ITTI_Base<T> getInverseIndex() {
		return this.inverseIndex;
	}

	/** @return our p */
	@Override
	public final T getP() {
		return this.p;
	}

	/**
	 * @return true iff an inverse index is set
	 */
	@Override
	public final boolean hasInverse() {
		// A symmetric index never has an inverse, so having one implies not symmetric.
		final boolean hasInverse = getInverseIndex() != null;
		if (hasInverse) {
			// a primary has inverse index -> it can't be symmetric
			assert !this.effectiveSymmetric;
			return true;
		} else {
			return false;
		}
	}

	protected final boolean hasSecondary() {
		// Only the primary of a linked pair owns the secondary; a secondary also has an inverse
		// but is not primary.
		return hasInverse() && isPrimary();
	}

	@Override
	public final boolean index(final T a, final T b) {
		boolean success;
		if (isSecondary()) {
			success = getInverseIndex().primary__index(b, a);
		} else {
			success = primary__index(a, b);
		}
		return success;
	}

	@Override
	public void inferAll() {
		checkAssertions();
		primary__inference();
	}

	/** @return true iff this index is concurrent */
	public final boolean isConcurrent() {
		return this.concurrent;
	}

	/**
	 * Does this instance refer to an empty {@link ITupleIndex}?
	 * <p>
	 * Note that we cannot tell in advance if all inferred elements vanished (an
	 * empty is cleared for given transitive/symmetric settings), so you should
	 * try to query for the inferred elements you intend to retrieve. That is
	 * why {@link #contains(Object, Object)} queries may find tuples but
	 * {@link #query_aX_project_X(Object)} or q_aX_project_Y queries will not.
	 * 
	 * @return
	 */
	@Override
	public final boolean isEmpty() {
		boolean empty;
		if (isSecondary()) {
			empty = getInverseIndex().primary__isEmpty();
		} else {
			empty = primary__isEmpty();
		}
		return empty;
	}

	protected final boolean isInferenceComplete() {
		return !this.isDirtyInf;
	}

	/** @return {@link #isPrimary} */
	@Override
	public boolean isPrimary() {
		return this.isPrimary;
	}

	/**
	 * @return true iff this index is a secondary (inverse) index and
	 *         {@link #contains} is not efficient
	 */
	@Override
	public final boolean isSecondary() {
		// Fails when assertions are on and an index is secondary without an inverse; that state
		// must never occur.
		assert isPrimary() || this.inverseIndex != null;
		return !isPrimary();
	}

	/** @return isSymmetric of the primary index */
	@Override
	public final boolean isSymmetric() {
		checkAssertions();
		// Returns the effective symmetry of the primary, not the requested flag of this instance.
		return isPrimary() ? primary__isSymmetric() : getInverseIndex().primary__isSymmetric();
	}

	/** @return true iff transitive primary */
	@Override
	public final boolean isTransitive() {
		return isPrimary() ? primary__isTransitive() : getInverseIndex().primary__isTransitive();
	}

	/** @return the non-inferred tuples in this index, no secondary/inverse */
	public abstract Iterator<KeyEntryTuple<T, T>> primary__baseTupleIterator();

	/** Drop all data */
	protected abstract void primary__clearAll();

	/**
	 * Leaves isDirtyInf unchanged, so callers that need re-inference must mark dirty themselves.
	 */
	protected final void primary__clearInf() {
		do__clearInfd();
		if (hasSecondary()) {
			final ITTI_Base<T> secondaryInverse = getInverseIndex();
			// use this reference instead of setToPrimaryWith(this); the
			// latter may fail if the secondary, after clearing all data, has
			// not yet updated to the new primary. but that is desired.
			secondaryInverse.do__clearInfd();
		}
		// TODO dirty or not???
	}

	protected abstract boolean primary__contains(final Constraint<T> cA, final Constraint<T> cB,
			final InfLayerRead infLayer);

	protected abstract boolean primary__contains(T a, T b, final InfLayerRead infLayer);

	/**
	 * Only try to remove a tuple from the primary index, ignore secondary.
	 * 
	 * IMPORTANT: changing functions may yield to deletion of inferred tuples!
	 * 
	 * IMPORTANT 2: deIndex(a,b) on &lt=&gt=b.c.d; cannot be derived!
	 * 
	 * IDEA at least we can keep it on the safe site if we only delete from
	 * data->indexData... this would ensure that we don't remove inferred
	 * tuples, but may cancel out the effects in the inverses...
	 * 
	 * => basically, we should stop all changing functions, unless we know what
	 * incoming tuples point to a b wiht br and ar. there may be some good
	 * heuristics to avoid that anyway => i.e. when the incoming index has
	 * overall index size constraints... (i.e. on bucket size) we also avoid to
	 * create a lot of new objects
	 * 
	 * In summary: a deIndex(a,b) will not explicitly cancel all inferred
	 * a.X=b.Y;, as we do not track explicit/inferred tuples.
	 * 
	 * @param a
	 * @param b
	 * @return true iff removed
	 * 
	 */
	protected abstract boolean primary__deIndex(final T a, final T b);

	protected final void primary__dump() {
		// Dumping completes pending inference first, so a dump shows inferred tuples too.
		if (!isInferenceComplete()) {
			primary__inference();
		}
		do__dump();
		if (hasSecondary()) {
			log.info("=== Secondary: ");
			getInverseIndex().do__dump();
		}
	}

	/**
	 * Ensure inference if we have transitivity set
	 */
	protected final void primary__ensureInference() {
		// With neither symmetric nor transitive set there is nothing to infer, so a dirty flag
		// alone never triggers inference.
		if (primary__usesInference() && this.isDirtyInf) {
			if (log.isDebugEnabled()) {
				log.debug("dirty flag set -> inferring");
			}
			primary__inference();
		}
	}

	/**
	 * Please don't use, please use {@link #index(Object, Object)}.
	 * <p>
	 * This does not index a tuple in inverse indices. This can yield to an
	 * invalid index state for inverse indices.
	 * 
	 * @param a
	 * @param b
	 * @return success
	 */
	protected abstract boolean primary__index(T a, T b);

	protected abstract void primary__inference();

	/**
	 * Does this index refer to an empty {@link ITupleIndex}?
	 * <p>
	 * Note that we cannot tell in advance if all inferred elements vanished (an
	 * empty is cleared for given transitive/symmetric settings), so you should
	 * try to query for the inferred elements you intend to retrieve. That is
	 * why {@link #contains(Object, Object)} queries may find tuples but
	 * {@link #query_aX_project_X(Object, InfLayerRead)} or q_aX_project_Y queries will not.
	 * 
	 * @return
	 */
	protected abstract boolean primary__isEmpty();

	protected final boolean primary__isSymmetric() {
		return this.effectiveSymmetric;
	}

	protected final boolean primary__isTransitive() {
		return this.effectiveTransitive;
	}

	protected abstract Iterator<T> primary__query_aX_project_X(final Constraint<T> cA,
			final InfLayerRead infLayer);

	private final void primary__setSymmetric(final boolean symmetric) throws IllegalStateException {
		if (symmetric == this.effectiveSymmetric) {
			return;
		}
		// TODO if symmetric: assert flagTransitive==true?
		// TODO if changing symmetric setting: check if there is an
		// inverse
		// index (no!) and if so, assert blank - if there are already data
		// in the
		// inverse, then they may now become "wrong" for this
		// relation/p
		// TODO if changing symmetric setting: create new content =
		// foreach(a,b): (a,b), (b,a)
		this.effectiveSymmetric = symmetric;
	}

	private final void primary__setTransitive(final boolean transitive) {
		if (transitive == primary__isTransitive()) {
			return;
		}
		this.effectiveTransitive = transitive;
		if (transitive) {
			// Turning transitivity on only marks dirty; the closure is computed lazily by
			// primary__ensureInference or on dump.
			do__markInferenceAsDirty();
		} else {
			// reset transitive
			// - delete old inferred triples; should perform
			// cleanup-of-inverse
			clearInf();
			do__markInferenceAsDirty();
		}
	}

	/**
	 * =iteratorByFirstKeyConstr
	 * 
	 * @param cA
	 * @param cB
	 * @param infLayer
	 * @return
	 */
	protected abstract Iterator<KeyEntryTuple<T, T>> primary__tupleIterator(Constraint<T> cA, Constraint<T> cB,
			InfLayerRead infLayer);

	protected abstract Iterator<KeyEntryTuple<T, T>> primary__tuples(InfLayerRead infLayer);

	protected final boolean primary__usesInference() {
		return primary__isSymmetric() || primary__isTransitive();
	}

	/** @see IInverseTransitiveTupleIndex#query_aX_project_X(Constraint, InfLayerRead) */
	@Override
	public final Iterator<T> query_aX_project_X(final Constraint<T> cA, final InfLayerRead infLayer) {
		// Projection runs along the stored direction of the primary only; a secondary must use
		// query_Xb_project_X.
		if (isSecondary()) {
			// the wrong transitive direction, inefficient
			throw new IllegalStateException("inefficient query");
		}
		return primary__query_aX_project_X(cA, infLayer);
	}

	/**
	 * @param cB
	 * @return an iterator with the values of X for the given B, answered by
	 *         the primary inverse index
	 * @throws IllegalStateException if this is a primary index
	 */
	@Override
	public final Iterator<T> query_Xb_project_X(final Constraint<T> cB, final InfLayerRead infLayer) {
		if (isSecondary()) {
			// the desired transitive direction, efficient
			return getInverseIndex().primary__query_aX_project_X(cB, infLayer);
		}
		// primary: the wrong transitive direction: super inefficient
		// TODO IMPROVE read all data
		throw new IllegalStateException("inefficient query");
	}

	@Override
	public final void setNoInverseIndexAndClearAll() {
		// No inverse means nothing is linked, so nothing is cleared either; data stays in place in
		// that case.
		if (!hasInverse()) {
			return;
		}
		assert hasInverse();
		assert !isSymmetric();

		// Order matters: the inverse is reset through the still-set reference before this instance
		// drops it. Both sides end up primary, without inverse, with effective flags copied from
		// the requested flags, and with base and inferred data cleared.
		getInverseIndex().do__setNoInverseIndexAndClearAll();
		do__setNoInverseIndexAndClearAll();
	}

	/**
	 * Set my symmetric flag to a given `symmetric` value.
	 * 
	 * @param symmetric
	 * @return true if the flag has changed, false if it has not.
	 */
	@Override
	public final boolean setSymmetricFlag(final boolean symmetric) {
		boolean changes;
		// The requested flag is stored on this instance even when it is secondary, but the
		// effective flag is changed on the primary only. Returns false without touching the
		// primary when the requested flag is unchanged.
		changes = do__setSymmetric(symmetric);
		if (!changes) {
			return false;
		}
		if (isPrimary()) {
			primary__setSymmetric(symmetric);
		} else {
			final ITTI_Base<T> primary = getInverseIndex();
			primary.primary__setSymmetric(symmetric);
		}
		return true;
	}

	/**
	 * @param secondaryInverseIndex
	 * @throws IllegalArgumentException if the two ps are equal
	 */
	@Override
	public final void setToPrimaryWithInverseIndex(final IInverseTransitiveTupleIndex<T> secondaryInverseIndex) {
		if (log.isDebugEnabled()) {
			log.debug("Set '" + getP() + "'.inverseIndex = '" + secondaryInverseIndex.getP() + "'");
		}
		checkAssertions();
		// Relies on equals() of T; a relation inverse to itself must be modelled with the
		// symmetric flag instead, since checkAssertions requires a symmetric index to have no
		// inverse.
		if (secondaryInverseIndex.getP().equals(getP())) {
			throw new IllegalArgumentException(
					"Cannot set an index as inverse to itself/same P. Use setSymmetric(..) instead.");
		}

		// - set inverse and dirty
		this.inverseIndex = (ITTI_Base<T>) secondaryInverseIndex;
		// -- dirty until inference
		do__markInferenceAsDirty();
		// I am really main.
		this.isPrimary = true;

		// - other: set to secondary
		secondaryInverseIndex.do__setToSecondaryWithPrimaryInverseIndex(this);
		// he is no longer primary!!!

		primary__inference();

		// Must run after the inverse was made secondary and before its data is cleared: this reads
		// the former primary's own stored tuples directly (no inference layer), so they can be
		// re-indexed here inverted.
		final Iterator<KeyEntryTuple<T, T>> invIt = this.inverseIndex.do__tupleIterator(this.ANY, this.ANY);

		// move the data of the former inverse into this primary, inverted
		while (invIt.hasNext()) {
			final KeyEntryTuple<T, T> t = invIt.next();
			// Arguments are swapped because the tuple came from the inverse relation; (a,b) there
			// is (b,a) for this p. Since this index is primary, index() stores it via
			// primary__index.
			this.index(t.getSecond(), t.getFirst());
		}
		// Clears the former inverse's data once it has been copied, so each tuple is held only by
		// the primary from now on.
		this.inverseIndex.primary__clearAll();

		assert isInferenceComplete();
		assert isPrimary();
		checkAssertions();
	}

	@Override
	public final boolean setTransitiveFlag(final boolean transitive) {
		boolean changes;
		// Same split as the symmetric flag: requested value is kept here, effective value lives on
		// the primary.
		changes = do__setTransitive(transitive);
		if (!changes) {
			return false;
		}
		if (isPrimary()) {
			primary__setTransitive(transitive);
		} else {
			getInverseIndex().primary__setTransitive(transitive);
		}
		return changes;
	}

	/** @see IDump#dump(boolean) */
	@Override
	public final String toString() {
		if (isSecondary()) {
			return getInverseIndex().do__toString();
		} else {
			return do__toString();
		}
	}

	@Override
	public final String toString(final boolean dumpAll) {
		// Unlike dump, the short pointer is returned only when info logging is on; otherwise the
		// primary's full text is returned.
		if (dumpAll && isSecondary() && log.isInfoEnabled()) {
			return "...see at inverse '" + getInverseIndex().getP() + "'";
		}
		if (isSecondary()) {
			return getInverseIndex().do__toString();
		} else {
			return do__toString();
		}
	}

	@Override
	public final Iterator<KeyEntryTuple<T, T>> tupleIterator(final Constraint<T> cA, final Constraint<T> cB,
			final InfLayerRead infLayer) {
		if (isSecondary()) {
			// The constraints are swapped for the primary lookup and each result tuple is flipped
			// back, so callers see tuples in this index's direction.
			return invert(getInverseIndex().primary__tupleIterator(cB, cA, infLayer));
		} else {
			return primary__tupleIterator(cA, cB, infLayer);
		}
	}

	@Override
	public final Iterator<KeyEntryTuple<T, T>> tuples(final InfLayerRead infLayer) {
		if (isSecondary()) {
			return invert(getInverseIndex().primary__tuples(infLayer));
		} else {
			return primary__tuples(infLayer);
		}
	}

}
