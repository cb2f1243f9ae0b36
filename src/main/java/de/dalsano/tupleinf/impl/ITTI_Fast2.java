package de.dalsano.tupleinf.impl;

import de.dalsano.tupleinf.IInverseTransitiveTupleIndex;
import de.dalsano.tupleinf.ITupleSink;
import de.dalsano.tupleinf.InfLayerRead;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.index.IEntrySet;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.impl.SmallEntrySetFactory;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Inverse transitive tuple index with an internal tupleSet superset which
 * contains all information, and a base tupleSet which allows incremental in
 * inference.
 *
 *
 * @param <T>
 *            type of tuple field.
 */
public class ITTI_Fast2<T> extends ITTI_Base<T> implements IInverseTransitiveTupleIndex<T> {

    private static final Logger log = LoggerFactory.getLogger(ITTI_Fast2.class);

    /**
     * All tuples that are *not* in {@link #infdTuples}. Used for detecting new
     * tuples while updating.
     */
    protected final MapSetIndex<T, T> baseTuples;

    /**
     * All inferred tuples from {@link #baseTuples}.
     */
    protected final MapSetIndex<T, T> infdTuples;

    public ITTI_Fast2(final T p) {
        this(p, false);
    }

    /**
     * @param p
     *            the relation's internal name (i.e. unique id within a model).
     */
    public ITTI_Fast2(final T p, final boolean concurrent) {
        super(p, concurrent);
        // Base and inferred tuples are kept disjoint: a tuple is stored in at most one of the two
        // maps, so lookups and iteration must consult both.
        this.baseTuples = new MapSetIndex<T, T>(new FastEntrySetFactory(concurrent), concurrent);
        this.infdTuples = new MapSetIndex<T, T>(new FastEntrySetFactory(concurrent), concurrent);
        checkAssertions();
        assert isPrimary();
    }

    @Override
    protected void do__clearBase() {
        this.baseTuples.clear();
        do__markInferenceAsDirty();
    }

    @Override
    protected void do__clearInfd() {
        this.infdTuples.clear();
    }

    @Override
    protected void do__contentToString(final StringBuilder buf) {
        buf.append("---baseTuples---\n");
        buf.append(this.baseTuples.toString() + "\n");
        buf.append("---infTuples---\n");
        buf.append(this.infdTuples.toString() + "\n");
    }

    @Override
    protected void do__dumpContent() {
        if (!this.baseTuples.isEmpty()) {
            log.info("--- BaseTuples");
            this.baseTuples.dump();
        }
        if (!this.infdTuples.isEmpty()) {
            log.info("--- InfTuples");
            this.infdTuples.dump();
        }
    }

    @Override
    protected void primary__inference() {
        if (log.isDebugEnabled())
            log.debug("doInference");
        // The flag is set before iterating because primary__tupleIterator below calls
        // primary__ensureInference on this same instance.
        do__markInferenceAsComplete();
        // Covers base and inferred tuples alike. Tuples inferred during this loop are already
        // expanded by the closure inside primary__inferFrom.
        final Iterator<KeyEntryTuple<T, T>> baseOrInfdIt_AB = Iterators
                .toList(primary__tupleIterator(ANY, ANY, InfLayerRead.Both)).iterator();
        while (baseOrInfdIt_AB.hasNext()) {
            final KeyEntryTuple<T, T> baseOrInfdTuple = baseOrInfdIt_AB.next();
            // recursively infer more tuples, but only in the primary instance.
            primary__inferFrom(baseOrInfdTuple.getFirst(), baseOrInfdTuple.getSecond());
        }
        assert isInferenceComplete();
    }

    /**
     * @param a
     *            the first tuple component, not a {@link Constraint}, must not
     *            be null.
     * @param b
     *            the second tuple component, not a {@link Constraint}, must not
     *            be null.
     * @return true if the internal tupleSet was been modified as a result of
     *         the inference process.
     */
    protected final boolean primary__inferFrom(final T a, final T b) {
        assert isPrimary();
        boolean newTuples = false;
        newTuples |= primary__inferTransitiveFrom(a, b);
        return newTuples;
    }

    private boolean primary__inferSymmericFrom(final T a, final T b) {
        if (!primary__isSymmetric())
            return false;
        // do not re-index existing tuples
        if (this.baseTuples.contains(b, a))
            return false;
        // the inverse is actually possible
        return this.infdTuples.index(b, a);
    }

    private boolean primary__inferTransitiveFrom(final T a, final T b) {
        if (!primary__isTransitive())
            return false;
        boolean inferredNew = false;
        // The frontier holds tuples whose consequences are still to be derived. It starts with the
        // given tuple.
        MapSetIndex<T, T> checkTuples = new MapSetIndex<T, T>(new SmallEntrySetFactory());
        checkTuples.index(a, b);

        // Each round extends every frontier tuple by one step to the right and one to the left.
        // Only tuples newly put into infdTuples form the next frontier, so the loop ends once a
        // round adds nothing. For example, with base (1,2),(2,3), adding (3,4) finds nothing to
        // the right, and to the left finds (2,4) and then (1,4).
        do {
            MapSetIndex<T, T> checkNewTuples = new MapSetIndex<T, T>(new SmallEntrySetFactory());
            for (final Map.Entry<T, IEntrySet<T>> e : checkTuples.getEntries()) {
                for (final T g : e.getValue()) {
                    final T f = e.getKey();
                    primary_inferTransitive_right_from(f, g, checkNewTuples);
                    primary_inferTransitive_left_from(f, g, checkNewTuples);
                }
            }
            checkTuples = checkNewTuples;
            inferredNew |= checkTuples.isEmpty();
        } while (!checkTuples.isEmpty());

        return inferredNew;
    }

    private boolean primary_inferTransitive_left_from(final T a, final T b, final MapSetIndex<T, T> newTuples) {

        final boolean trace = log.isTraceEnabled();

        // (1) find all left-cluster-free keys of right
        // Set of non-transitive keys-of-left.
        Set<T> Vb = new HashSet<T>();
        // Vb holds keys v for which (v,b) is known. Each round collects every w with (w,v), which
        // yields (w,b).
        Vb.add(a);

        // (2) keep on going left.
        do {

            final Set<T> Wb = new HashSet<T>();
            // New additions

            for (final T v : Vb) {

                final EqualsConstraint<T> cV = new EqualsConstraint<T>(v);

                {
                    // A predecessor edge (w,v) may be a base or an inferred tuple, so both layers
                    // are scanned with the same constraint.
                    Iterator<KeyEntryTuple<T, T>> Wv_it = this.baseTuples.tupleIterator(ANY, cV);
                    if (trace && Wv_it.hasNext())
                        log.trace("   BASE: Infer from (?w," + v + ")(" + v + "," + b + "), ?w="
                                + Iterators.toList(this.baseTuples.tupleIterator(ANY, cV)));
                    primary__inferTransitiveStep_left(b, v, Wv_it, Wb, newTuples);
                    Wv_it = this.infdTuples.tupleIterator(ANY, cV);
                    if (trace && Wv_it.hasNext())
                        log.trace("   INFD: Infer from (?w," + v + ")(" + v + "," + b + "), ?w="
                                + Iterators.toList(this.infdTuples.tupleIterator(ANY, cV)));
                    primary__inferTransitiveStep_left(b, v, Wv_it, Wb, newTuples);
                }

            }
            // Only keys whose tuple (w,b) was new carry on to the next round. Keys already present
            // were expanded before, and this is what lets the loop end on cyclic data.
            Vb = Wb;
            // Wb become Vb in the next loop
        } while (!Vb.isEmpty());
        // last loop didn't find any more keys to proceed on

        return !Vb.isEmpty();
    }

    private boolean primary_inferTransitive_right_from(final T a, final T b, final MapSetIndex<T, T> newTuples) {

        final boolean trace = log.isTraceEnabled();

        // (1) infer items belonging to the initial tuple (a,b).

        // preparing for quick look-up in the origin subject cluster:
        // aY

        IEntrySet<T> base_aY = this.baseTuples.lookup(a);
        // The inferred set of a is fetched later because a may have no inferred entries yet.
        IEntrySet<T> infd_aY = null; // lazy initialized

        if (trace)
            log.trace("(" + a + "," + b + ")  infer with   base(" + a + ",?) = " + base_aY + ";" + "   inf(" + a + ",?) = "
                    + infd_aY + "");

        // all items in the cluster of the tuple's chain element
        Set<T> aX = new HashSet<T>();
        // aX holds keys x for which (a,x) is known. Each round follows (x,y) to derive (a,y).
        aX.add(b);

        // (2) look for all clusters X (based on items already collected in aX)
        // to
        // detect whether items are going to form new tuples to be added.

        do {

            if (trace)
                log.trace("    ---- aX = " + aX);

            // This is looked up again on every round while still null. When it was null, a step
            // may have created a's first inferred entry through infdTuples.index(a,y).
            if (infd_aY == null)
                infd_aY = this.infdTuples.lookup(a);

            final Set<T> aY = new HashSet<T>();
            // Y nodes of the current inference iteration.

            for (final T x : aX) {

                // next continent to collect is Y, lookup items in
                // {(X,Y):V}:

                {
                    final IEntrySet<T> base_xY = this.baseTuples.lookup(x);
                    if (trace && base_xY != null)
                        log.trace("   BASE: Infer from (" + a + "," + x + ")(" + x + ",?) =" + base_xY + " into aY=" + aY);

                    primary__inferTransitiveStep_right(a, x, base_xY, base_aY, infd_aY, aY, newTuples);

                    final IEntrySet<T> infd_xY = this.infdTuples.lookup(x);
                    if (trace && infd_xY != null)
                        log.trace("   INFD: Infer from (" + a + "," + x + ")(" + x + ",?) =" + infd_xY + " into aY=" + aY);

                    primary__inferTransitiveStep_right(a, x, infd_xY, base_aY, infd_aY, aY, newTuples);
                }

            }

            // Only targets y that were newly inferred are expanded further, which bounds the loop
            // on cycles.
            aX = aY; // next loop iteration

        } while (!aX.isEmpty());

        // Stop, no items to investigate in this or other clusters
        // because X did not contain any items to investigate.

        return !aX.isEmpty();
    }

    private void primary__inferTransitiveStep_left(final T b, final T v, final Iterator<KeyEntryTuple<T, T>> wv_it,
            final Set<T> Wb, final MapSetIndex<T, T> newTuples) {
        while (wv_it.hasNext()) {
            final KeyEntryTuple<T, T> wv = wv_it.next();
            assert wv.getSecond().equals(v) : "second=" + wv.getSecond() + " v=" + v;
            final T w = wv.getFirst();

            // A tuple already in baseTuples is never copied into infdTuples, so the two layers
            // stay disjoint.
            if (!this.baseTuples.contains(w, b)) {
                // index returns false for a tuple already present. Such tuples are neither
                // expanded again nor sent to the sink.
                final boolean notYetInInf = this.infdTuples.index(w, b);
                if (notYetInInf) {
                    log.trace("      +New (" + w + "," + b + ")");
                    Wb.add(w);
                    // a new key was found to look-up its succesors on the next
                    // round
                    newTuples.index(w, b);

                    // The sink receives only tuples that were newly inferred, each once.
                    if (this.optionalTupleSink != null)
                        this.optionalTupleSink.index(w, b);
                } else {
                    log.trace("      +old (" + w + "," + b + ")");
                }
            }
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ITTI_Fast2))
            return false;
        final ITTI_Fast2<T> other = (ITTI_Fast2<T>) obj;
        // Only base tuples take part in equality, because the inferred tuples are derived from
        // them.
        return this.p.equals(other.p) && this.flagSymmetric == other.flagSymmetric && this.flagTransitive == other.flagTransitive
                && isPrimary() == other.isPrimary() && this.baseTuples.equals(other.baseTuples);
    }

    /**
     * This stays consistent with equals, because p is one of the fields equals compares.
     */
    @Override
    public int hashCode() {
        // semantic members (not techical ones, i.e. not tupleSet-cache)
        return this.p.hashCode();
    }

    private void primary__inferTransitiveStep_right(final T a, final T x, final IEntrySet<T> xY, final IEntrySet<T> base_aY,
            final IEntrySet<T> infd_aY, final Set<T> aY_target, final MapSetIndex<T, T> newTuples) {
        if (xY == null)
            return;
        final boolean trace = log.isTraceEnabled();

        // look at all new items (on the missing axis)

        for (final T y : xY) {

            // edges from A to Y exist?
            final boolean baseTupleExists = base_aY != null && base_aY.contains(y);
            if (baseTupleExists) {
                if (trace)
                    log.trace("      -Old (" + a + "," + y + ")");
            } else {
                boolean notYetInInf;
                // With no inferred entry set for a yet, the tuple is indexed through the map,
                // which creates the set. The tuple cannot already be present there.
                if (infd_aY == null) {
                    this.infdTuples.index(a, y);
                    notYetInInf = true;
                } else {
                    // Adding through the looked-up entry set writes straight into infdTuples, and
                    // it reports whether y was new.
                    notYetInInf = infd_aY.index(y);
                }

                if (notYetInInf) {
                    aY_target.add(y); // carry on with this set in the next
                    // round
                    newTuples.index(a, y);
                    if (this.optionalTupleSink != null)
                        this.optionalTupleSink.index(a, y);
                    if (trace)
                        log.trace("      +New (" + a + "," + y + ")");
                }
            }

        }
    }

    @Override
    public Iterator<KeyEntryTuple<T, T>> primary__baseTupleIterator() {
        return this.baseTuples.tupleIterator(ANY, ANY);
    }

    @Override
    protected void primary__clearAll() {
        this.baseTuples.clear();
        this.infdTuples.clear();
    }

    @Override
    protected boolean primary__contains(final Constraint<T> cA, final Constraint<T> cB, final InfLayerRead infLayer) {
        primary__ensureInference();
        return this.baseTuples.contains(cA, cB) || this.infdTuples.contains(cA, cB);
    }

    @Override
    protected boolean primary__contains(final T a, final T b, final InfLayerRead infLayer) {
        primary__ensureInference();
        return this.baseTuples.contains(a, b) || this.infdTuples.contains(a, b);
    }

    @Override
    protected boolean primary__deIndex(final T a, final T b) {
        // Removing a base tuple may invalidate any inferred tuple, so the code cannot retract
        // incrementally. It marks the inference dirty and relies on a full recomputation.
        do__markInferenceAsDirty();
        final boolean removed = this.baseTuples.deIndex(a, b);
        return removed;
    }

    @Override
    protected boolean primary__index(final T a, final T b) {

        // always perform tuple-model update first, we need it for inference as
        // well

        final boolean added = this.baseTuples.index(a, b);
        // An already indexed base tuple changes nothing, and so it triggers no inference.
        if (!added)
            return false;

        // remove from inferred if present
        final boolean infRemoved = this.infdTuples.deIndex(a, b);

        // If the tuple had been inferred, its consequences already exist. Moving it from the
        // inferred to the base layer is enough.
        if (infRemoved) {
            // inf->base is enough
            return true;
        }

        if (primary__isTransitive()) {
            // Incremental inference is valid only on top of a complete closure. Otherwise the
            // dirty state leaves the work to the next full inference.
            if (isInferenceComplete()) {
                if (log.isDebugEnabled())
                    log.debug("incremental inference");
                // we can do the easy incremental update - we just need
                // to inspect new items by
                // using the sets we already have collected.
                primary__inferFrom(a, b);
            } else {
                assert !isInferenceComplete() : "dirty flag is set anyway";
            }
        }

        return added;
    }

    @Override
    protected boolean primary__isEmpty() {
        return this.baseTuples.isEmpty() && this.infdTuples.isEmpty();
    }

    @Override
    protected Iterator<T> primary__query_aX_project_X(final Constraint<T> cA, final InfLayerRead infLayer) {
        primary__ensureInference();
        final Iterator<T> aX_it1 = this.baseTuples.constraintIterator(cA);
        final Iterator<T> aX_it2 = this.infdTuples.constraintIterator(cA);
        // Both layers are concatenated. Tuples are disjoint across layers, but a projected X value
        // may appear in both.
        return Iterators.concat(aX_it1, aX_it2);
    }

    @Override
    public Iterator<KeyEntryTuple<T, T>> primary__tupleIterator(final Constraint<T> cA, final Constraint<T> cB,
            final InfLayerRead infLayer) {
        checkAssertions();
        assert isPrimary();
        if (log.isDebugEnabled())
            log.debug(getP() + ".(" + cA + ", " + cB + ")");
        primary__ensureInference();
        return do__tupleIterator(cA, cB);
    }

    @Override
    public Iterator<KeyEntryTuple<T, T>> primary__tuples(final InfLayerRead infLayer) {
        checkAssertions();
        assert isPrimary();
        if (log.isDebugEnabled())
            log.debug(getP() + ".()");
        primary__ensureInference();
        return do__tuples(); // base and infd together
    }

    protected Iterator<KeyEntryTuple<T, T>> do__tuples() {
        return Iterators.concat(this.baseTuples.tuples(), this.infdTuples.tuples());
    }

    @Override
    protected Iterator<KeyEntryTuple<T, T>> do__tupleIterator(final Constraint<T> cA, final Constraint<T> cB) {
        final Iterator<KeyEntryTuple<T, T>> result = Iterators.concat(this.baseTuples.tupleIterator(cA, cB),
                this.infdTuples.tupleIterator(cA, cB));
        return result;
    }

    // --- Inverse Inference layer interface, which is not in
    // ITupleIndex,
    // but has sense in combination with inference ---

    @Override
    public boolean indexInfd(final T a, final T b) {
        // Tuples that exist as base tuples stay out of the inferred layer.
        if (this.baseTuples.contains(a, b))
            return false;
        final boolean added = this.infdTuples.index(a, b);
        if (added) {
            // Consequences of an externally supplied inferred tuple are derived immediately.
            primary__inferFrom(a, b);
        }
        return added;
    }

    @Override
    public boolean deIndexInfd(final T a, final T b) {
        return this.infdTuples.deIndex(a, b);
    }

    private ITupleSink<T> optionalTupleSink;

    @Override
    public void setInfdTupleSink(final ITupleSink<T> tupleSink) {
        this.optionalTupleSink = tupleSink;
    }

}
