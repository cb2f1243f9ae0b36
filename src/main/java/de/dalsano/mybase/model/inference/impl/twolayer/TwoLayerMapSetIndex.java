/*
 * Keeps a key-to-entry-set index in two separate layers: base holds asserted pairs and infd holds
 * inferred pairs, and both layers are built from one shared entry-set factory. Each write names a
 * single layer through InfLayerWrite, while reads take InfLayerRead and may target Base, Infd or
 * Both. index() keeps the two layers disjoint per (key, entry) pair, so a pair never counts twice.
 * Reads on Both combine the layers by concatenating iterators, or-ing contains checks, summing
 * sizes or merging entry sets.
 */
package de.dalsano.mybase.model.inference.impl.twolayer;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;
import org.xydra.index.ISerializableMapSetIndex;
import org.xydra.index.IndexUtils;
import org.xydra.index.impl.EntrySets;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.FastWeakEntrySetFactory;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.impl.SmallEntrySetFactory;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Two-Layer K-X-E map-set index
 * @param <K>
 *            Key
 * @param <E>
 *            Value
 */
public class TwoLayerMapSetIndex<K extends Serializable, E extends Serializable> implements
        Serializable, ICanDebug {
	/**
	 * Used only by dump(), which writes the debug text at info level.
	 */
	private static final Logger log = LoggerFactory.getLogger(TwoLayerMapSetIndex.class);

    /**
     * Kept after construction so that lookup() on Both can build the merged entry set with the
     * same set type as the layers.
     */
    private final Factory<IEntrySet<E>> entrySetFactory;
    protected final ISerializableMapSetIndex<K, E> base;
    protected final ISerializableMapSetIndex<K, E> infd;

    /**
     * Each of the three factory methods differs only in the entry-set factory it passes to the
     * constructor, and that factory is shared by both layers.
     */
    public static <K extends Serializable, E extends Serializable> TwoLayerMapSetIndex<K, E> createWithFastEntrySets() {
        return new TwoLayerMapSetIndex<K, E>(new FastEntrySetFactory<E>());
    }

    public static <K extends Serializable, E extends Serializable> TwoLayerMapSetIndex<K, E> createWithFastWeakEntrySets() {
        return new TwoLayerMapSetIndex<K, E>(new FastWeakEntrySetFactory<E>());
    }

    public static <K extends Serializable, E extends Serializable> TwoLayerMapSetIndex<K, E> createWithSmallEntrySets() {
        return new TwoLayerMapSetIndex<K, E>(new SmallEntrySetFactory<E>());
    }

    public TwoLayerMapSetIndex(Factory<IEntrySet<E>> entrySetFactory) {
        this.entrySetFactory = entrySetFactory;
        this.base = new SerializableMapSetIndex<K, E>(entrySetFactory);
        this.infd = new SerializableMapSetIndex<K, E>(entrySetFactory);
    }

    public void clear(InfLayerWrite layer) {
        // Only Base and Infd are handled, and any other constant fails with an AssertionError.
        switch(layer) {
        case Base:
            this.base.clear();
            break;
        case Infd:
            this.infd.clear();
            break;
        default:
            throw new AssertionError();
        }
    }

    /**
     * @param cA
     * @param layer
     * @return an Iterator over the given layer, or over both layers if
     *         Both is given
     */
    public Iterator<E> constraintIterator(Constraint<K> cA, InfLayerRead layer) {
        switch(layer) {
        case Base:
            return this.base.constraintIterator(cA);
        case Infd:
            return this.infd.constraintIterator(cA);
        case Both:
            // Concatenation puts the base results first and skips any de-duplication, so the
            // result is the plain sequence of both layers' results.
            return Iterators.concat(this.base.constraintIterator(cA),
                    this.infd.constraintIterator(cA));
        default:
            throw new AssertionError();
        }
    }

    /**
     * @param cA
     * @param cB
     * @param layer
     * @return if a matching (key, entry) pair was found
     */
    public boolean contains(Constraint<K> cA, Constraint<E> cB, InfLayerRead layer) {
        switch(layer) {
        case Base:
            return this.base.contains(cA, cB);
        case Infd:
            return this.infd.contains(cA, cB);
        case Both:
            // Short-circuits, so infd is queried only when base has no match.
            return this.base.contains(cA, cB) || this.infd.contains(cA, cB);
        default:
            throw new AssertionError();
        }
    }

    /**
     * @param a
     * @param b
     *            Value
     * @param layer
     * @return if the index(a,b) was found
     */
    public boolean contains(K a, E b, InfLayerRead layer) {
        switch(layer) {
        case Base:
            return this.base.contains(a, b);
        case Infd:
            return this.infd.contains(a, b);
        case Both:
            return this.base.contains(a, b) || this.infd.contains(a, b);
        default:
            throw new AssertionError();
        }
    }

    public boolean containsKey(K a, InfLayerRead layer) {
        switch(layer) {
        case Base:
            return this.base.containsKey(a);
        case Infd:
            return this.infd.containsKey(a);
        case Both:
            // A key may be present in both layers at once, because only pairs are kept disjoint,
            // not keys.
            return this.base.containsKey(a) || this.infd.containsKey(a);
        default:
            throw new AssertionError();
        }
    }
    /**
     * Removes only from the named layer. Deleting a base pair does not bring back any inferred
     * copy, because index() already removed it from infd.
     */
    public boolean deIndex(K a, E b, InfLayerWrite layer) {
        switch(layer) {
        case Base:
            return this.base.deIndex(a, b);
        case Infd:
            return this.infd.deIndex(a, b);
        default:
            throw new AssertionError();
        }
    }

    public boolean deIndex(K a, InfLayerWrite layer) {
        switch(layer) {
        case Base:
            return this.base.deIndex(a);
        case Infd:
            return this.infd.deIndex(a);
        default:
            throw new AssertionError();
        }
    }

    @Override
    public String dump() {
        // The text goes to the log, and the return value is always the empty string.
        log.info(toDebugString());
        return "";
    }

    public String getStats() {
        // Both counts come from a full tuple scan in size(), so this costs time linear in the
        // index size.
        return "size.base=" + size(InfLayerRead.Base) + " size.infd=" + size(InfLayerRead.Infd);
    }

    /**
     * The result reports whether the combined view of both layers changed, not merely whether the
     * target layer changed.
     */
    public boolean index(K a, E b, InfLayerWrite layer) {
        boolean changes;
        switch(layer) {
        case Base:
            changes = this.base.index(a, b);
            if(changes) {
                // we keep the inference layer disjunct
                changes = !this.infd.deIndex(a, b);
            }
            break;
        case Infd:
            // Refuses to infer a pair that is already asserted, which keeps the layers disjoint
            // from the other direction.
            if(this.base.contains(a, b)) {
                // base triples are never inferred
                return false;
            }
            changes = this.infd.index(a, b);
            break;
        default:
            throw new AssertionError("Index in layer " + layer + " is not supported");
        }
        return changes;
    }

    /**
     * @param layer
     * @return if the index is empty.
     */
    public boolean isEmpty(InfLayerRead layer) {
        switch(layer) {
        case Base:
            return this.base.isEmpty();
        case Infd:
            return this.infd.isEmpty();
        case Both:
            // The combined view is empty only when both layers are empty.
            return this.base.isEmpty() && this.infd.isEmpty();
        default:
            throw new AssertionError();
        }
    }

    /**
     * @param layer
     * @return an iterator about all a
     */
    public Iterator<K> keyIterator(InfLayerRead layer) {
        switch(layer) {
        case Base:
            return this.base.keyIterator();
        case Infd:
            return this.infd.keyIterator();
        case Both:
            // Keys present in both layers are returned twice, once from each iterator.
            return Iterators.concat(this.base.keyIterator(), this.infd.keyIterator());
        default:
            throw new AssertionError();
        }
    }

    /**
     * @param a
     * @param layer
     * @return the set of entries indexed under a
     */
    public IEntrySet<E> lookup(K a, InfLayerRead layer) {
        IEntrySet<E> baseSet = null;
        IEntrySet<E> infSet = null;
        switch(layer) {
        case Base:
            return this.base.lookup(a);
        case Infd:
            return this.infd.lookup(a);
        case Both:
            baseSet = this.base.lookup(a);
            infSet = this.infd.lookup(a);
            break;
        default:
            throw new AssertionError();
        }
        // Reached only for Both. Base and Infd return the layer's own set directly without
        // merging.
        return EntrySets.merge(baseSet, infSet, this.entrySetFactory);
    }


    /**
	 * @param cA
	 * @param layer
	 * @return An iterator about those entries b that match the constraint
	 */
	public Iterator<E> query_aX_project_X(Constraint<K> cA, InfLayerRead layer) {
		// This method has the same switch as constraintIterator.
		switch (layer) {
		case Base:
			return this.base.constraintIterator(cA);
		case Infd:
			return this.infd.constraintIterator(cA);
		case Both:
			return Iterators.concat(this.base.constraintIterator(cA),
					this.infd.constraintIterator(cA));
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Returns the keys whose entries match cB. With Both, a key that matches in each layer appears
	 * twice.
	 */
	public Iterator<K> query_Xb_project_X(Constraint<E> cB, InfLayerRead layer) {
        switch(layer) {
        case Base:
        	return IndexUtils.keyIterator(this.base,cB);
        case Infd:
        	return IndexUtils.keyIterator(this.infd,cB);
        case Both:
            return Iterators.concat(IndexUtils.keyIterator(this.base, cB), IndexUtils.keyIterator(this.infd, cB));
        default:
            throw new AssertionError();
        }
    }

    /**
     * @param layer
     *            the layer(s) to count
     * @return the number of entries in the index
     */
    public int size(InfLayerRead layer) {
        switch(layer) {
        case Base:
            // Counts by walking every (key, entry) tuple with wildcard constraints, so the cost is
            // linear in the number of pairs.
            return Iterators.count(this.base.tupleIterator(new Wildcard<K>(), new Wildcard<E>()));
        case Infd:
            return Iterators.count(this.infd.tupleIterator(new Wildcard<K>(), new Wildcard<E>()));
        case Both:
            // The sum equals the size of the union only because index() keeps the two layers from
            // sharing any pair.
            return Iterators.count(this.base.tupleIterator(new Wildcard<K>(), new Wildcard<E>()))
                    + Iterators.count(this.infd.tupleIterator(new Wildcard<K>(), new Wildcard<E>()));
        default:
            throw new AssertionError();
        }
    }

    @Override
    public String toDebugString() {
        return toDebugString(InfLayerRead.Both);
    }

    public String toDebugString(InfLayerRead layer) {
        StringBuilder b = new StringBuilder();
        // The negated test lets Both print both sections, with base first, while Base and Infd
        // each print only their own section.
        if(layer != InfLayerRead.Infd) {
            b.append("=== base ===\n");
            b.append(this.base.toString());
        }
        if(layer != InfLayerRead.Base) {
            b.append("=== inf ===\n");
            b.append(this.infd.toString());
        }
        return b.toString();
    }

    /**
     * @param cA
     * @param cB
     * @param layer
     * @return an iterator over the given layer, or both layers if
     *         Both is set
     */
    public Iterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> cA, Constraint<E> cB,
            InfLayerRead layer) {
        switch(layer) {
        case Base:
            return this.base.tupleIterator(cA, cB);
        case Infd:
            return this.infd.tupleIterator(cA, cB);
        case Both:
            // A tuple cannot come out of both iterators, because the layers share no pair as long
            // as pairs were added through index().
            return Iterators.concat(this.base.tupleIterator(cA, cB), this.infd.tupleIterator(cA, cB));
        default:
            throw new AssertionError();
        }
    }
}
