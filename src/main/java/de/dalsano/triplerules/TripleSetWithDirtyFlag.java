package de.dalsano.triplerules;

import java.util.Collection;
import java.util.Set;

import org.xydra.index.query.ITriple;

/**
 * A set of triples plus a flag telling whether everything that should be inferred into it has
 * been; used as buffer for low-level (tuple index) inferences that the rule engine drains.
 */
public class TripleSetWithDirtyFlag<K, L, M> {

	/**
	 * Not copied: adds and clears through this object reach the set the caller passed in, and
	 * changes to that set show here.
	 */
	private final Set<ITriple<K, L, M>> triples;

	/**
	 * Independent of the content: add and clear leave it unchanged; only markAsComputed and
	 * markAsDirty set it.
	 */
	private boolean computed;

	/**
	 * @param triples the set to use
	 * @param computed false if the set starts as not yet computed
	 */
	public TripleSetWithDirtyFlag(final Set<ITriple<K, L, M>> triples, final boolean computed) {
		this.triples = triples;
		this.computed = computed;
	}

	/** @return true iff the triple was new */
	public boolean add(final ITriple<K, L, M> triple) {
		return this.triples.add(triple);
	}

	public void clear() {
		this.triples.clear();
	}

	/** Add all triples to the given collection. */
	public void exportAllTo(final Collection<ITriple<K, L, M>> target) {
		target.addAll(this.triples);
	}

	/** @return true iff marked as computed and not marked dirty since */
	public boolean isAllInferred() {
		return this.computed;
	}

	public boolean isEmpty() {
		return this.triples.isEmpty();
	}

	public void markAsComputed() {
		this.computed = true;
	}

	public void markAsDirty() {
		this.computed = false;
	}

	public int size() {
		return this.triples.size();
	}

}
