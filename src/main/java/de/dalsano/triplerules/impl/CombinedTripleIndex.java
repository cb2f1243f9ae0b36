/*
 * Presents two triple indexes as one. Every read asks both indexes: contains is true if either
 * holds a match, and isEmpty is true only if both are empty. Each iterator query merges the two
 * answers with Iterators.setUnion. Writes, removals and clear go only to the target, so the source
 * is never changed through this view. A triple can therefore be in the source and in the target at
 * the same time.
 */
package de.dalsano.triplerules.impl;

import java.util.Iterator;

import org.xydra.index.ITripleIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.ITriple;

/**
 * A view on two triple indexes: reads see the union of both, each triple once; writes go to the
 * target only, the source stays untouched.
 */
public class CombinedTripleIndex<K, L, M> implements ITripleIndex<K, L, M> {

    /**
     * Both indexes are kept by reference, not copied, so later changes to either one show through
     * this view.
     */
    public static <K, L, M> ITripleIndex<K, L, M> create(final ITripleIndex<K, L, M> source,
            final ITripleIndex<K, L, M> target) {
        return new CombinedTripleIndex<K, L, M>(source, target);
    }

    private final ITripleIndex<K, L, M> source;
    private final ITripleIndex<K, L, M> target;

    private CombinedTripleIndex(final ITripleIndex<K, L, M> source, final ITripleIndex<K, L, M> target) {
        this.source = source;
        this.target = target;
    }

    /** Clears the target only. */
    @Override
    public void clear() {
        this.target.clear();
    }

    @Override
    public boolean contains(final Constraint<K> c1, final Constraint<L> c2, final Constraint<M> c3) {
        // Short-circuits: the target is asked only when the source has no match.
        return this.source.contains(c1, c2, c3) || this.target.contains(c1, c2, c3);
    }

    @Override
    public boolean contains(final K s, final L p, final M o) {
        return this.source.contains(s, p, o) || this.target.contains(s, p, o);
    }

    @Override
    public boolean deIndex(final K s, final L p, final M o) {
        // A triple held only by the source is not removed, and it stays visible through contains
        // and getTriples.
        return this.target.deIndex(s, p, o);
    }

    @Override
    public String dump() {
        // The labels tell the two parts apart, because a triple may appear in both.
        return "--- source:\n" + this.source.dump() + "\n--- target:\n" + this.target.dump();
    }

    @Override
    public Iterator<M> getObjects_SPX(final K s, final L p) {
        return Iterators.setUnion(this.source.getObjects_SPX(s, p), this.target.getObjects_SPX(s, p));
    }

    @Override
    public Iterator<M> getObjects_XXX() {
        return Iterators.setUnion(this.source.getObjects_XXX(), this.target.getObjects_XXX());
    }

    @Override
    public Iterator<L> getPredicates_SXO(final K s, final M o) {
        return Iterators.setUnion(this.source.getPredicates_SXO(s, o), this.target.getPredicates_SXO(s, o));
    }

    @Override
    public Iterator<L> getPredicates_SXX(final K s) {
        return Iterators.setUnion(this.source.getPredicates_SXX(s), this.target.getPredicates_SXX(s));
    }

    @Override
    public Iterator<L> getPredicates_XXX() {
        return Iterators.setUnion(this.source.getPredicates_XXX(), this.target.getPredicates_XXX());
    }

    @Override
    public Iterator<K> getSubjects_XPO(final L p, final M o) {
        return Iterators.setUnion(this.source.getSubjects_XPO(p, o), this.target.getSubjects_XPO(p, o));
    }

    @Override
    public Iterator<K> getSubjects_XXX() {
        return Iterators.setUnion(this.source.getSubjects_XXX(), this.target.getSubjects_XXX());
    }

    @Override
    public Iterator<ITriple<K, L, M>> getTriples(final Constraint<K> c1, final Constraint<L> c2, final Constraint<M> c3) {
        return Iterators.setUnion(this.source.getTriples(c1, c2, c3), this.target.getTriples(c1, c2, c3));
    }

    @Override
    public Iterator<ITriple<K, L, M>> getTriples(final K s, final L p, final M o) {
        return Iterators.setUnion(this.source.getTriples(s, p, o), this.target.getTriples(s, p, o));
    }

    @Override
    public boolean index(final K s, final L p, final M o) {
        // The result reflects only the target, so indexing a triple that the source already holds
        // may still report true.
        return this.target.index(s, p, o);
    }

    @Override
    public boolean isEmpty() {
        // Since clear empties only the target, this view stays non-empty after clear whenever the
        // source holds triples.
        return this.source.isEmpty() && this.target.isEmpty();
    }

}
