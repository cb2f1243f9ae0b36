package de.dalsano.mybase.model.inference.impl.twolayer;

import com.google.common.collect.Sets;

import de.dalsano.cds.CdsIdT;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import org.xydra.index.IEntrySet;
import org.xydra.index.IRemovableTripleSink;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Encapsulates O_P, S_O, and S_P indices on tuples with a common P. It's called
 * "two layer" because indices in it have two layers: based and inferred.
 */
public class TwoLayer_TripleCore<T extends Comparable<T> & Serializable> {

	private abstract class TripleIndexLayer implements ITripleIndex<T, T, T> {

		private final InfLayerRead infLayerRead;

		private final InfLayerWrite infLayerWrite;

		public TripleIndexLayer(InfLayerRead infLayerRead, InfLayerWrite infLayerWrite) {
			this.infLayerRead = infLayerRead;
			this.infLayerWrite = infLayerWrite;
		}

		@Override
		public void clear() {
			TwoLayer_TripleCore.this.clear(this.infLayerWrite);
		}

		@Override
		public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
			return TwoLayer_TripleCore.this.contains(c1, c2, c3, this.infLayerRead);
		}

		@Override
		public boolean contains(T s, T p, T o) {
			return TwoLayer_TripleCore.this.contains(s, p, o, this.infLayerRead);
		}

		@Override
		public String dump() {
			return TwoLayer_TripleCore.this.dump(this.infLayerRead);
		}

		@Override
		public Iterator<T> getObjects_SPX(T s, T p) {
			return TwoLayer_TripleCore.this.getObjects_SPX(s, p, this.infLayerRead);
		}

		@Override
		public Iterator<T> getObjects_XXX() {
			return TwoLayer_TripleCore.this.o_p_index.keyIterator(this.infLayerRead);
		}

		@Override
		public Iterator<T> getPredicates_SXO(T s, T o) {
			return TwoLayer_TripleCore.this.getPredicates_SXO(s, o, this.infLayerRead);
		}

		@Override
		public Iterator<T> getPredicates_SXX(T s) {
			return TwoLayer_TripleCore.this.getPredicates_SXX(s, this.infLayerRead);
		}

		@Override
		public Iterator<T> getPredicates_XXX() {
			return TwoLayer_TripleCore.this.p_o_s_index.getPredicates(this.infLayerRead);
		}

		@Override
		public Iterator<T> getSubjects_XPO(T p, T o) {
			return TwoLayer_TripleCore.this.p_o_s_index.getSubjects_XPO(p, o, this.infLayerRead);
		}

		@Override
		public Iterator<T> getSubjects_XXX() {
			return TwoLayer_TripleCore.this.s_p_index.keyIterator(this.infLayerRead);
		}

		@Override
		public Iterator<ITriple<T, T, T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
			return TwoLayer_TripleCore.this.getTriples(c1, c2, c3, this.infLayerRead);
		}

		@Override
		public Iterator<ITriple<T, T, T>> getTriples(T s, T p, T o) {
			return TwoLayer_TripleCore.this.getTriples(s, p, o, this.infLayerRead);
		}

		@Override
		public boolean isEmpty() {
			return TwoLayer_TripleCore.this.p_o_s_index.isEmpty(this.infLayerRead);
		}

	}

	private class TripleIndexLayer_Base extends TripleIndexLayer {

		public TripleIndexLayer_Base() {
			super(InfLayerRead.Base, InfLayerWrite.Base);
		}

		@Override
		public boolean deIndex(T s, T p, T o) {
			// Only base-layer writes that changed something notify the listener, and they notify
			// it after all indices have been updated.
			boolean changes = TwoLayer_TripleCore.this.deIndex(s, p, o, InfLayerWrite.Base);
			if(changes)
				TwoLayer_TripleCore.this.onAfterRemoveBaseTriple(s, p, o);
			return changes;
		}

		@Override
		public boolean index(T s, T p, T o) {
			boolean changes = TwoLayer_TripleCore.this.index(s, p, o, InfLayerWrite.Base);
			if(changes)
				TwoLayer_TripleCore.this.onAfterAddBaseTriple(s, p, o);
			return changes;
		}

	}

	private class TripleIndexLayer_ReadBothWriteInfd extends TripleIndexLayer {

		public TripleIndexLayer_ReadBothWriteInfd() {
			// Reads see base and inferred triples, but writes go to the inferred layer only, so
			// the base layer is never touched through this view.
			super(InfLayerRead.Both, InfLayerWrite.Infd);
		}

		@Override
		public boolean deIndex(T s, T p, T o) {
			boolean changes = TwoLayer_TripleCore.this.deIndex(s, p, o, InfLayerWrite.Infd);
			return changes;
		}

		@Override
		public boolean index(T s, T p, T o) {
			boolean changes = TwoLayer_TripleCore.this.index(s, p, o, InfLayerWrite.Infd);
			return changes;
		}

	}

	public enum PartialIndex {
		OP, SO, SP;
	}

	private static final Logger log = LoggerFactory.getLogger(TwoLayer_TripleCore.class);

	private TripleIndexLayer baseTripleIndex;

	/** which partial indices are computed from the p_poso_index? */
	private final EnumSet<PartialIndex> computedPartialIndexes = EnumSet.noneOf(PartialIndex.class);

	/** P -> (POSO) index */
	private final TwoLayer_POS_Index<T> p_o_s_index;
	/** Lazy cache */
	private final TwoLayerMapSetIndex<T, T> o_p_index;
	/** Lazy cache */
	private final TwoLayerMapSetIndex<T, T> s_o_index;
	/** Lazy cache */
	private final TwoLayerMapSetIndex<T, T> s_p_index;

	private TripleIndexLayer readBothWriteInfdTripleIndex;

	private final IRemovableTripleSink<T, T, T> tripleEventListener;

	@SuppressWarnings("unused")
	public TwoLayer_TripleCore(CdsIdT<T> cds, IRemovableTripleSink<T, T, T> tripleEventListener) {

		this.tripleEventListener = tripleEventListener;

		boolean concurrent = true;
		// The local flag above is not used here; the first argument is a literal true.
		this.p_o_s_index = new TwoLayer_POS_Index<T>(true, cds.hasInverse);

		// NOTE all of these indices can share a stateless entry-set-factory
		FastEntrySetFactory<T> entrySetFactory = new FastEntrySetFactory<T>();
		this.o_p_index = new TwoLayerMapSetIndex<T, T>(entrySetFactory);
		this.s_o_index = new TwoLayerMapSetIndex<T, T>(entrySetFactory);
		this.s_p_index = new TwoLayerMapSetIndex<T, T>(entrySetFactory);
	}

	/**
	 * @return a triple index layer view that ignores inferred triples
	 */
	public ITripleIndex<T, T, T> asBaseTripleIndex() {
		// The view is made on first use and then reused; there is no locking, so two threads
		// calling at once could each make one.
		if(this.baseTripleIndex == null) {
			this.baseTripleIndex = new TripleIndexLayer_Base();
		}
		return this.baseTripleIndex;
	}

	/**
	 * @return a triple index layer view that considers both inferred and base
	 *         triples
	 */
	public ITripleIndex<T, T, T> asReadBothWriteInfdTripleIndex() {
		if(this.readBothWriteInfdTripleIndex == null) {
			this.readBothWriteInfdTripleIndex = new TripleIndexLayer_ReadBothWriteInfd();
		}
		return this.readBothWriteInfdTripleIndex;
	}

	/**
	 * clear it
	 */
	public void clear(InfLayerWrite infLayer) {
		this.p_o_s_index.clear(infLayer);
		this.o_p_index.clear(infLayer);
		this.s_o_index.clear(infLayer);
		this.s_p_index.clear(infLayer);
	}

	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3, InfLayerRead infLayer) {

		// An exact predicate goes straight to the P index, which is keyed by P; only queries with
		// a wildcard predicate need a partial index.
		if(c2.isExact()) {
			return this.p_o_s_index.contains(c1, c2, c3, infLayer);
		}

		// With all three positions free, any triple in the layer matches.
		if(c1.isStar() && c3.isStar()) {
			return !this.p_o_s_index.isEmpty(infLayer);
		}

		// From here on the predicate is a wildcard, and at least one of subject and object is
		// exact.
		assert c2.isStar();

		if(c1.isExact()) {
			if(c3.isStar()) {
				return contains_sxx(c1.getExpected(), infLayer);
			} else {
				return contains_sxo(c1.getExpected(), c3.getExpected(), infLayer);
			}
		}

		assert c1.isStar();

		// ?XO at this point
		return contains_xxo(c3.getExpected(), infLayer);
	}

	public boolean contains(T s, T p, T o, InfLayerRead infLayer) {

		// A null argument acts as a wildcard in the same way a star constraint does in the
		// overload above.
		if(p != null)
			return this.p_o_s_index.contains(s, p, o, infLayer);

		if(s == null && o == null) {
			return !this.p_o_s_index.isEmpty(infLayer);
		}

		assert p == null;

		if(s != null) {
			if(o == null) {
				return contains_sxx(s, infLayer);
			} else {
				return contains_sxo(s, o, infLayer);
			}
		}

		assert s == null;

		return contains_xxo(o, infLayer);
	}

	private boolean contains_sxo(T s, T o, InfLayerRead infLayer) {
		ensureIsComputed(infLayer, PartialIndex.SO);
		return this.s_o_index.contains(s, o, infLayer);
	}

	private boolean contains_sxx(T s, InfLayerRead infLayer) {
		ensureIsComputed(infLayer, PartialIndex.SP);
		return this.s_p_index.containsKey(s, infLayer);
	}

	/**
	 * Same lazy S/P/O build as the other contains_* helpers; the result is a key lookup on
	 * o_p_index, so any predicate with object o counts.
	 */
	private boolean contains_xxo(T o, InfLayerRead infLayer) {
		ensureIsComputed(infLayer, PartialIndex.OP);
		return this.o_p_index.containsKey(o, infLayer);
	}

	public boolean deIndex(T s, T p, T o, InfLayerWrite infLayer) {
		// The partial indices are only touched when the P index really changed, so a duplicate add
		// or a missing remove leaves them as they were.
		boolean changes = this.p_o_s_index.deIndex(s, p, o, infLayer);
		if(!changes) {
			return changes;
		}

		// a pair leaves a partial index only when no other triple of this layer still holds it
		if(!this.p_o_s_index.contains(null, p, o, infLayer)) {
			this.o_p_index.deIndex(o, p, infLayer);
		}
		if(!this.p_o_s_index.contains(s, null, o, infLayer)) {
			this.s_o_index.deIndex(s, o, infLayer);
		}
		if(!this.p_o_s_index.contains(s, p, null, infLayer)) {
			this.s_p_index.deIndex(s, p, infLayer);
		}

		return changes;
	}

	public String dump(InfLayerRead infLayerRead) {
		// The text goes to the log; the caller always gets an empty string back.
		log.info(toDebugString(infLayerRead));
		return "";
	}

	/**
	 * Computes the given partial indices from the P index, unless they are
	 * already computed.
	 * 
	 * @param infLayerRead
	 *            defining the inference layer the caller needs to read from.
	 *            FIXME there is no distinction between reading and/or computing
	 *            from base and/or inferred triples!
	 * @param partialIndexes
	 *            the indices that should be recomputed
	 */
	private void ensureIsComputed(InfLayerRead infLayerRead, PartialIndex... partialIndexes) {

		// Collects only the partial indices not yet built, so repeated queries do not rebuild
		// them; a request for all-built indices returns with no work.
		EnumSet<PartialIndex> toReCompute = EnumSet.noneOf(PartialIndex.class);
		for(PartialIndex partialIndex : partialIndexes) {
			if(!this.computedPartialIndexes.contains(partialIndex)) {
				toReCompute.add(partialIndex);
			}
		}

		if(toReCompute.isEmpty()) {
			return;
		}

		// TODO more fine-grained distinctions: read from and write to
		switch(infLayerRead) {
		case Base:
			// we need to read base, therefore import base
			recompute(toReCompute, InfLayerWrite.Base);
			break;
		case Infd:
			// we need to read inferred only, therefore import inferred only
			recompute(toReCompute, InfLayerWrite.Infd);
			break;
		case Both:
			// we need to read both, therefore import both
			recompute(toReCompute, InfLayerWrite.Base);
			recompute(toReCompute, InfLayerWrite.Infd);
			break;
		default:
			break;
		}
	}

	public Iterator<T> getObjects_SPX(T s, T p, InfLayerRead infLayer) {
		// s_p_index is read here without ensureIsComputed, so the answer relies on S-P data
		// already present for this layer.
		if(!this.s_p_index.contains(s, p, infLayer)) {
			// S and P not found
			return Iterators.none();
		}

		return this.p_o_s_index.getObjects_SPX(s, p, infLayer);
	}

	/**
	 * @param s
	 * @param o
	 *            not null
	 * @param infLayer
	 * @return all p with spo
	 */
	public Iterator<T> getPredicates_SXO(final T s, final T o, final InfLayerRead infLayer) {

		// s_o_index and s_p_index are read here without ensureIsComputed; only pairs already
		// present in them are found.
		if(!this.s_o_index.contains(s, o, infLayer)) {
			// S and O not found
			return Iterators.none();
		}

		// all p for s
		IEntrySet<T> entrySet_p_candidates = this.s_p_index.lookup(s, infLayer);

		return Iterators.cascade(entrySet_p_candidates.iterator(),
		// for each candidate value p, transform an iterator holding p if spo
		// exists for this specific p
				new ITransformer<T, Iterator<T>>() {

					@Override
					public Iterator<T> transform(T p_candidate) {
						// getOrCreate may add an empty per-predicate index for a candidate p that
						// has none yet.
						TwoLayer_P_TupleIndex<T> tupleIndex_o_s = TwoLayer_TripleCore.this.p_o_s_index
						        .getOrCreate(p_candidate);
						if(tupleIndex_o_s.contains(o, s, infLayer)) {
							return Collections.singleton(p_candidate).iterator();
						}
						return Iterators.none();
					}
				});
	}

	public Iterator<T> getPredicates_SXX(final T s, final InfLayerRead infLayer) {
		IEntrySet<T> entrySet_p = this.s_p_index.lookup(s, infLayer);
		if(entrySet_p == null) {
			return Iterators.none();
		}

		return Iterators.filter(entrySet_p.iterator(), new IFilter<T>() {

			@Override
			public boolean matches(T p) {
				// get(p), unlike getOrCreate, is used here; the filter keeps p only if its tuple
				// index holds s for this read layer.
				TwoLayer_P_TupleIndex<T> tupleIndex_o_s = TwoLayer_TripleCore.this.p_o_s_index.get(p);
				return tupleIndex_o_s.contains(null, s, infLayer);
			}
		});
	}

	public Iterator<ITriple<T, T, T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3,
	        InfLayerRead infLayer) {

		// TODO optimize recomputations
		if(c2.isExact() || c1.isStar() && c3.isStar())
			return this.p_o_s_index.getTriples(c1, c2, c3, infLayer);

		assert c2.isStar();

		if(c1.isExact()) {
			if(c3.isStar()) {
				return getTriples_sxx(c1.getExpected(), infLayer);
			} else {
				// S, O exact
				return getTriples_sxo(c1.getExpected(), c3.getExpected(), infLayer);
			}
		}

		assert c1.isStar();

		// S star, O exact
		return getTriples_xxo(c3.getExpected(), infLayer);
	}

	public Iterator<ITriple<T, T, T>> getTriples(T s, T p, T o, InfLayerRead infLayer) {
		if(p != null || (s == null && o == null))
			return this.p_o_s_index.getTriples(s, p, o, infLayer);

		assert p == null;

		if(s != null) {
			if(o == null) {
				return getTriples_sxx(s, infLayer);
			} else {
				// S, O exact
				return getTriples_sxo(s, o, infLayer);
			}
		}

		assert s == null;

		// S star, O exact
		return getTriples_xxo(o, infLayer);
	}

	private Iterator<ITriple<T, T, T>> getTriples_sxo(final T s, final T o, final InfLayerRead infLayer) {

		// TODO optimize!?

		ensureIsComputed(infLayer, PartialIndex.SO);

		if(!this.s_o_index.contains(s, o, infLayer)) {
			// S and O not found, exit early
			return Iterators.none();
		}

		// The S-O check above came first so that a miss returns before two more partial indices
		// may be built from the full P index.
		ensureIsComputed(infLayer, PartialIndex.SP, PartialIndex.OP);

		// get a list of ps for s
		IEntrySet<T> entrySet_s_p = this.s_p_index.lookup(s, infLayer);
		assert entrySet_s_p != null;

		// get a list of ps for o
		IEntrySet<T> entrySet_o_p = this.o_p_index.lookup(o, infLayer);
		assert entrySet_o_p != null;

		// intersect both
		Set<T> candidatePs = Sets.intersection(entrySet_s_p.toSet(), entrySet_o_p.toSet());

		// for each candidate value p, transform an iterator of triples with that
		// specific p
		Iterator<ITriple<T, T, T>> candidates = Iterators.cascade(candidatePs.iterator(),
		        new ITransformer<T, Iterator<ITriple<T, T, T>>>() {

			        @Override
			        public Iterator<ITriple<T, T, T>> transform(T p) {
				        return TwoLayer_TripleCore.this.p_o_s_index.query(s, p, o, infLayer);
			        }
		        });

		// return triples with correct s *AND* o
		return Iterators.filter(candidates, new IFilter<ITriple<T, T, T>>() {
			@Override
			public boolean matches(ITriple<T, T, T> t) {
				return t.s().equals(s) && t.o().equals(o);
			}
		});
	}

	private Iterator<ITriple<T, T, T>> getTriples_sxx(final T s, final InfLayerRead infLayer) {

		ensureIsComputed(infLayer, PartialIndex.SP);

		IEntrySet<T> entrySet_p = this.s_p_index.lookup(s, infLayer);
		if(entrySet_p == null) {
			return Iterators.none();
		}

		// for each candidate value p, transform an iterator of triples with that
		// specific p
		return Iterators.cascade(entrySet_p.iterator(), new ITransformer<T, Iterator<ITriple<T, T, T>>>() {

			@Override
			public Iterator<ITriple<T, T, T>> transform(T p) {
				return TwoLayer_TripleCore.this.p_o_s_index.query_spx(s, p, infLayer);
			}
		});
	}

	private Iterator<ITriple<T, T, T>> getTriples_xxo(final T o, final InfLayerRead infLayer) {

		ensureIsComputed(infLayer, PartialIndex.OP);

		IEntrySet<T> entrySet_p = this.o_p_index.lookup(o, infLayer);

		if(entrySet_p == null) {
			return Iterators.none();
		}

		// for each candidate value p, transform an iterator of triples with that
		// specific p
		return Iterators.cascade(entrySet_p.iterator(), new ITransformer<T, Iterator<ITriple<T, T, T>>>() {

			@Override
			public Iterator<ITriple<T, T, T>> transform(T p) {
				return TwoLayer_TripleCore.this.p_o_s_index.query_xpo(p, o, infLayer);
			}
		});
	}

	public boolean index(T s, T p, T o, InfLayerWrite infLayer) {
		// A repeated triple returns false here and the partial indices get no second entry; the
		// partial indices follow only actual changes to the P index.
		boolean changes = this.p_o_s_index.index(s, p, o, infLayer);
		if(!changes) {
			return changes;
		}

		this.o_p_index.index(o, p, infLayer);
		this.s_o_index.index(s, o, infLayer);
		this.s_p_index.index(s, p, infLayer);

		return changes;
	}

	public boolean isEmpty(InfLayerRead infLayerRead) {
		return this.p_o_s_index.isEmpty(infLayerRead);
	}

	/**
	 * Notifies the triple event listener, if any, after a base triple has been
	 * added.
	 * 
	 * @param s
	 * @param p
	 * @param o
	 */
	private void onAfterAddBaseTriple(T s, T p, T o) {
		if(this.tripleEventListener != null)
			this.tripleEventListener.index(s, p, o);
	}

	/**
	 * Notifies the triple event listener, if any, after a base triple has been
	 * removed.
	 * 
	 * @param s
	 * @param p
	 * @param o
	 */
	private void onAfterRemoveBaseTriple(T s, T p, T o) {
		if(this.tripleEventListener != null)
			this.tripleEventListener.deIndex(s, p, o);
	}

	private void recompute(EnumSet<PartialIndex> partialIndexes, InfLayerWrite infLayerWrite) {

		log.info("Recomputing " + partialIndexes + " from PIndex");

		// Null s, p and o mean "match all", so every triple of the layer being written is walked
		// once.
		Iterator<ITriple<T, T, T>> tripleIt = this.p_o_s_index.getTriples((T) null, (T) null, (T) null,
				infLayerWrite.asReadAccess());

		while(tripleIt.hasNext()) {
			ITriple<T, T, T> triple = tripleIt.next();

			if(partialIndexes.contains(PartialIndex.OP)) {
				this.o_p_index.index(triple.o(), triple.p(), infLayerWrite);
			}
			if(partialIndexes.contains(PartialIndex.SO)) {
				this.s_o_index.index(triple.s(), triple.o(), infLayerWrite);
			}
			if(partialIndexes.contains(PartialIndex.SP)) {
				this.s_p_index.index(triple.s(), triple.p(), infLayerWrite);
			}
		}

		// Marks these indices as computed for all layers at once; later calls for any InfLayerRead
		// skip them, even when they were built from one layer only.
		this.computedPartialIndexes.addAll(partialIndexes);
	}

	/**
	 * @return the number of triples indexed in the inferred layer
	 */
	public int size() {
		// Counts only inferred triples; base triples are not included.
		return this.p_o_s_index.size(InfLayerRead.Infd);
	}

	public String toDebugString(InfLayerRead infLayer) {
		StringBuilder b = new StringBuilder();
		b.append("=== PIndex\n");
		b.append(this.p_o_s_index.toDebugString(infLayer));
		b.append("\n");

		b.append("=== O_P_Index\n");
		b.append(this.o_p_index.toDebugString(infLayer));
		b.append("\n");

		b.append("=== S_O_Index\n");
		b.append(this.s_o_index.toDebugString(infLayer));
		b.append("\n");

		b.append("=== S_P_Index \n");
		b.append(this.s_p_index.toDebugString(infLayer));
		b.append("\n");

		return b.toString();
	}

}
