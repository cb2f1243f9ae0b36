package de.dalsano.mybase.model.inference.impl.twolayer;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.itemset.impl.xydra.TTripleMem;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xydra.index.IEntrySet;
import org.xydra.index.IMapIndex;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.MapIndex;
import org.xydra.index.impl.TripleUtils;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.iterator.TransformingIterator;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.DebugUtils;

/**
 * A 3D tuple index that maps each predicate to a 2D
 * {@link TwoLayer_P_TupleIndex} holding (o,s) tuples
 * 
 */
public class TwoLayer_POS_Index<T extends Comparable<T> & Serializable> implements ICanDebug, Serializable {

	private static final transient Wildcard ANY = new Wildcard<>();

	private static final Logger log = LoggerFactory.getLogger(TwoLayer_POS_Index.class);

	private static final long serialVersionUID = 6219972344674725118L;

	/**
	 * Maps null to the shared wildcard and any other value to an equality constraint, so query
	 * code can pass "don't care" as null.
	 */
	public static <T> Constraint<T> toConstraint(T x) {
		if(x == null) {
			return ANY;
		}
		return new EqualsConstraint<T>(x);
	}

	private final boolean concurrent;

	private final T id_hasInverse;

	/**
	 * Key is the predicate; each value is the tuple index for that predicate, keyed by object with
	 * subjects as entries, so a triple (s,p,o) is stored as p -> (o,s).
	 */
	private final IMapIndex<T, TwoLayer_P_TupleIndex<T>> index_p_os;

	/**
	 * @param concurrent whether the underlying indexes are built for concurrent
	 *            access
	 * @param hasInverse the predicate that links a predicate to its inverses
	 */
	public TwoLayer_POS_Index(boolean concurrent, T hasInverse) {
		this.concurrent = concurrent;
		this.id_hasInverse = hasInverse;
		// The same concurrent flag is handed on to every per-predicate index created in
		// getOrCreate.
		this.index_p_os = new MapIndex<T, TwoLayer_P_TupleIndex<T>>(concurrent);
	}

	/**
	 * Clear this index
	 */
	public void clear(InfLayerWrite infLayer) {
		// delete a little like
		// de-index might do
		Set<T> toBeDeleted = new HashSet<T>();
		// Predicates are collected first and removed after the loop, so the map is not changed
		// while it is being iterated.
		for(TwoLayer_P_TupleIndex<T> tupleIndex : this.index_p_os) {
			tupleIndex.clear(infLayer);
			// A predicate is dropped only when neither layer holds tuples any more; clearing one
			// layer keeps the predicate if the other layer still has data.
			if(tupleIndex.isEmpty(InfLayerRead.Both)) {
				toBeDeleted.add(tupleIndex.getP());
			}
		}
		for(T p : toBeDeleted) {
			this.index_p_os.deIndex(p);
		}
	}

	/**
	 * @param c1
	 * @param c2
	 * @param c3
	 * @return true if this index currently contains one or more triples that
	 *         match the given constraints
	 */
	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3, InfLayerRead infLayer) {
		return getTriples(c1, c2, c3, infLayer).hasNext();
	}

	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3, InfLayerWrite infLayerRead) {
		return contains(c1, c2, c3, infLayerRead.asReadAccess());
	}

	/**
	 * Very efficient way to know if a (s,p,o) triple exists
	 * 
	 * @param s
	 * @param p
	 * @param o
	 * @return true if the given triple(s) exist in this index
	 */
	public boolean contains(T s, T p, T o, InfLayerRead infLayer) {
		// With no predicate every per-predicate index has to be scanned; with one it is a single
		// map lookup followed by a lookup of the (o,s) pair.
		if(p == null) {
			// generic but maybe a bit slow
			return getTriples(s, p, o, infLayer).hasNext();
		} else {
			TwoLayer_P_TupleIndex<T> tupleIndex = this.index_p_os.lookup(p);
			if(tupleIndex == null) {
				return false;
			} else {
				// Arguments are passed in (o,s) order because that is the key order of the
				// per-predicate index.
				return tupleIndex.contains(o, s, infLayer);
			}
		}
	}

	public boolean contains(T s, T p, T o, InfLayerWrite infLayerRead) {
		return contains(s, p, o, infLayerRead.asReadAccess());
	}

	/**
	 * De-index (s,p,o) into this tuple index. It can be that the relationship
	 * (s,p,o) has already been deleted or never existed, this method will not
	 * complain about that.
	 * 
	 * @param s
	 * @param p
	 * @param o
	 * @return true if the index changed because of that operation
	 */
	public boolean deIndex(T s, T p, T o, InfLayerWrite infLayer) {
		assert s != null;
		assert p != null;
		assert o != null;
		// invariant: p->os MUST be a TwoLayerTupleIndex!
		TwoLayer_P_TupleIndex<T> pi = this.index_p_os.lookup(p);
		if(pi == null) {
			// nothing to do
			return false;
		}
		// Keys are (o,s), not (s,o); swapping them would remove a different tuple.
		boolean changes = pi.deIndex(o, s, infLayer);
		if(changes) {
			if(log.isTraceEnabled())
				log.trace("(" + s + "," + p + "," + o + ") --- PIndex." + infLayer);
			// the query index is dirty regardless of from which layer we just
			// deleted. this is a consequence of using a single query index.
			pi.markAsDirty(InfLayerWrite.Infd);

			// also, we might have deleted some inversions, so those are dirty
			// too..
			Iterator<T> inverseIt = getInverses(p);
			while(inverseIt.hasNext()) {
				T inverseP = inverseIt.next();
				TwoLayer_P_TupleIndex<T> inversePIndex = get(inverseP);
				// An inverse predicate that has no index yet has nothing to invalidate.
				if(inversePIndex != null) {
					inversePIndex.markAsDirty(InfLayerWrite.Infd);
				}
			}

		}
		return changes;
	}

	/*
	 * This is a debug method that can be called from individual modules instead
	 * of dumping the whole of the inference layer
	 */
	@Override
	public String dump() {
		// Writes the dump to the log and returns an empty string, so callers must not expect the
		// text back.
		log.info(toString());
		return "";
	}

	/**
	 * Log just the data we're interested in
	 * 
	 * @param infLayer
	 * @return an empty string; the dump is written to the log
	 */
	public String dump(InfLayerRead infLayer) {
		StringBuilder b = new StringBuilder();
		b.append("=== " + infLayer + "\n");
		for(TwoLayer_P_TupleIndex<T> tupleIndex : this.index_p_os) {
			if(tupleIndex.isEmpty(infLayer)) {
				continue;
			}
			b.append("--- " + tupleIndex.getP() + "\n");
			b.append(tupleIndex.toDebugString());
		}
		log.info(b.toString());
		return "";
	}

	public TwoLayer_P_TupleIndex<T> get(T p) {
		assert p != null;
		TwoLayer_P_TupleIndex<T> tupleIndex = this.index_p_os.lookup(p);
		return tupleIndex;
	}

	private Iterator<T> getInverses(T p) {
		// With the hasInverse predicate never indexed there are no inverses at all.
		TwoLayer_P_TupleIndex<T> index = this.index_p_os.lookup(this.id_hasInverse);
		if(index == null) {
			return Iterators.none();
		}
		// Looks p up as an object under hasInverse, in both layers; the returned subjects are the
		// inverse predicates.
		IEntrySet<T> entrySet = index.lookup(p, InfLayerRead.Both);
		if(entrySet == null) {
			return Iterators.none();
		}
		return entrySet.iterator();
	}

	/**
	 * @param s
	 * @param p
	 * @param infLayer
	 * @return all matching objects
	 */
	public Iterator<T> getObjects_SPX(T s, T p, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> tupleIndex = get(p);
		// This is only an assertion: with assertions off, an unknown predicate makes the next line
		// throw a NullPointerException.
		assert tupleIndex != null;
		return tupleIndex.query_Xb_project_X(new EqualsConstraint<T>(s), infLayer);
	}

	public Iterator<T> getObjects_XXX(InfLayerRead infLayerRead) {
		Iterator<ITriple<T, T, T>> tupleIterator = getTriples((T)null, null, null, infLayerRead);
		ITransformer<ITriple<T, T, T>, T> transformer = TripleUtils.transformer_o();
		return new TransformingIterator<ITriple<T, T, T>, T>(tupleIterator, transformer);
	}

	public TwoLayer_P_TupleIndex<T> getOrCreate(T p) {
		TwoLayer_P_TupleIndex<T> index;
		// Lookup and insert run under one lock so that two threads cannot each create an index for
		// the same predicate and have one overwrite the other.
		synchronized(this.index_p_os) {
			assert p != null;
			TwoLayer_P_TupleIndex<T> tupleIndex = this.index_p_os.lookup(p);
			if(tupleIndex == null) {
				tupleIndex = new TwoLayer_P_TupleIndex<T>(p, this.concurrent, new FastEntrySetFactory<T>());
				this.index_p_os.index(p, tupleIndex);
			}
			index = tupleIndex;
		}
		return index;
	}

	/**
	 * @param infLayer
	 * @return all predicates in use
	 */
	public Iterator<T> getPredicates(InfLayerRead infLayer) {
		return Iterators.transform(
				Iterators.filter(this.index_p_os.iterator(), new IFilter<TwoLayer_P_TupleIndex<T>>() {

					@Override
					public boolean matches(TwoLayer_P_TupleIndex<T> entry) {
						// Predicates whose index is empty in the requested layer are skipped,
						// although they are still present as map keys.
						return !entry.isEmpty(infLayer);
					}
				}), new ITransformer<TwoLayer_P_TupleIndex<T>, T>() {

					@Override
					public T transform(TwoLayer_P_TupleIndex<T> in) {
						return in.getP();
					}
				});
	}

	public Iterator<T> getPredicates_SXO(T s, T o, InfLayerRead infLayerRead) {
		Iterator<ITriple<T, T, T>> tupleIterator = getTriples(s, null, o, infLayerRead);
		ITransformer<ITriple<T, T, T>, T> transformer = TripleUtils.transformer_p();
		return new TransformingIterator<ITriple<T, T, T>, T>(tupleIterator, transformer);
	}

	public Iterator<T> getPredicates_SXX(T s, InfLayerRead infLayerRead) {
		Iterator<ITriple<T, T, T>> tupleIterator = getTriples(s, null, null, infLayerRead);
		ITransformer<ITriple<T, T, T>, T> transformer = TripleUtils.transformer_p();
		return new TransformingIterator<ITriple<T, T, T>, T>(tupleIterator, transformer);
	}

	public Iterator<T> getPredicates_XXX(InfLayerRead infLayerRead) {
		// Unlike getPredicates, this ignores the layer and also returns predicates whose index is
		// empty.
		return index_p_os.keyIterator();
	}

	public Iterator<T> getSubjects_XPO(T p, T o, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		if(pi == null) {
			return Iterators.none();
		}
		IEntrySet<T> entrySet = pi.lookup(o, infLayer);
		if(entrySet == null) {
			return Iterators.none();
		}
		return entrySet.iterator();
	}

	public Iterator<T> getSubjects_XXX(InfLayerRead infLayerRead) {
		Iterator<ITriple<T, T, T>> tupleIterator = getTriples((T)null, null, null, infLayerRead);
		ITransformer<ITriple<T, T, T>, T> transformer = TripleUtils.transformer_s();
		return new TransformingIterator<ITriple<T, T, T>, T>(tupleIterator, transformer);
	}

	/**
	 * @param c1
	 * @param c2
	 * @param c3
	 * @return all triples matching that constraint
	 */
	public Iterator<ITriple<T, T, T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3, InfLayerRead infLayer) {
		return query(c1.getExpected(), c2.getExpected(), c3.getExpected(), infLayer);
	}

	public Iterator<ITriple<T, T, T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3,
			InfLayerWrite infLayerRead) {
		return getTriples(c1, c2, c3, infLayerRead.asReadAccess());
	}

	/**
	 * @param s
	 * @param p
	 * @param o
	 * @return all triples matching that query (null for "all values")
	 */
	public Iterator<ITriple<T, T, T>> getTriples(T s, T p, T o, InfLayerRead infLayer) {
		return query(s, p, o, infLayer);
	}

	public Iterator<ITriple<T, T, T>> getTriples(T s, T p, T o, InfLayerWrite infLayerRead) {
		return getTriples(s, p, o, infLayerRead.asReadAccess());
	}

	/**
	 * Index (s,p,o) into this tuple index. It can be that the relationship
	 * (s,p,o) has already been indexed, this method will not complain about
	 * that.
	 * 
	 * @param s
	 * @param p
	 * @param o
	 * @return true if the index changed because of that operation
	 */
	public boolean index(T s, T p, T o, InfLayerWrite infLayer) {
		assert s != null;
		assert p != null;
		assert o != null;
		// The tuple is stored as (o,s) in the predicate's index, which is created on first use.
		boolean changes = getOrCreate(p).index(o, s, infLayer);
		if(changes) {
			if(log.isTraceEnabled())
				log.trace("(" + s + "," + p + "," + o + ") +++ PIndex." + infLayer);
		}
		return changes;
	}

	public boolean isEmpty(InfLayerRead infLayerRead) {
		// An empty map has no indexes to check; otherwise every index must be empty in the given
		// layer.
		if(index_p_os.isEmpty())
			return true; // fast exit
		for(TwoLayer_P_TupleIndex<T> tupleIndex : this.index_p_os) {
			// we return true iff all inner entries return true
			if(!tupleIndex.isEmpty(infLayerRead)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A generic query method. It's called "query" so that we don't clash with
	 * "index()"
	 * 
	 * Patterns that are used often are covered with more specific methods.
	 * 
	 * @param s
	 *            null if we don't care about the subject
	 * @param p
	 *            null if we don't care about the predicate
	 * @param o
	 *            null if we don't care about the object
	 * @return a tuple iterator over all exact matches of the query
	 */
	public Iterator<ITriple<T, T, T>> query(T s, T p, T o, InfLayerRead infLayer) {
		Iterator<ITriple<T, T, T>> result;
		if(s == null) {
			if(p == null) {
				if(o == null) {
					result = query_xxx(infLayer);
				} else {
					result = query_xxo(o, infLayer);
				}
			} else {
				if(o == null) {
					result = query_xpx(p, infLayer);
				} else {
					result = query_xpo(p, o, infLayer);
				}
			}
		} else {
			if(p == null) {
				if(o == null) {
					// s, *, *
					result = query_sxx(s, infLayer);
				} else {
					result = query_sxo(s, o, infLayer);
				}
			} else {
				if(o == null) {
					result = query_spx(s, p, infLayer);
				} else {
					result = query_spo(s, p, o, infLayer);
				}
			}
		}

		// debug if desired
		if(log.isTraceEnabled()) {
			// Logging the result consumes the iterator, so the same query is run again below to
			// give the caller a fresh one.
			log.trace("QUERY: " + DebugUtils.toString(result));
			// query again, because we consumed the iterator above
			log.trace("____________________________________________________");
			if(s == null) {
				if(p == null) {
					if(o == null) {
						result = query_xxx(infLayer);
					} else {
						result = query_xxo(o, infLayer);
					}
				} else {
					if(o == null) {
						result = query_xpx(p, infLayer);
					} else {
						result = query_xpo(p, o, infLayer);
					}
				}
			} else {
				if(p == null) {
					if(o == null) {
						// s, *, *
						result = query_sxx(s, infLayer);
					} else {
						result = query_sxo(s, o, infLayer);
					}
				} else {
					if(o == null) {
						result = query_spx(s, p, infLayer);
					} else {
						result = query_spo(s, p, o, infLayer);
					}
				}
			}
		}
		return result;
	}

	/**
	 * @param s
	 * @param p
	 * @param o
	 * @param infLayer
	 * @return an iterator iterating over all triples matching (s,p,o)(exact
	 *         pattern, no wildcards)
	 */
	public Iterator<ITriple<T, T, T>> query_spo(T s, T p, T o, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		if(pi == null) {
			return Iterators.none();
		}
		return queryTupleIndex(s, pi, o, infLayer);
	}

	/**
	 * @param s
	 * @param p
	 * @param infLayer
	 * @return an iterator iterating over all triples matching (s,p,*)
	 */
	public Iterator<ITriple<T, T, T>> query_spx(T s, T p, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		if(pi == null) {
			return Iterators.none();
		}
		return queryTupleIndex(s, pi, null, infLayer);
	}

	/**
	 * @param s
	 * @param o
	 * @param infLayer
	 * @return an iterator iterating over all triples matching (s,*,o)
	 */
	public Iterator<ITriple<T, T, T>> query_sxo(final T s, final T o, final InfLayerRead infLayer) {
		// Scans every predicate and runs an exact (s,p,o) lookup for each, so the cost grows with
		// the number of predicates.
		Iterator<T> ps = this.index_p_os.keyIterator();
		return Iterators.cascade(ps, new ITransformer<T, Iterator<ITriple<T, T, T>>>() {

			@Override
			public Iterator<ITriple<T, T, T>> transform(T p) {
				return query_spo(s, p, o, infLayer);
			}

		});
	}

	/**
	 * @param s
	 * @param infLayer
	 * @return an iterator iterating over all triples matching (s,*,*)
	 */
	public Iterator<ITriple<T, T, T>> query_sxx(final T s, final InfLayerRead infLayer) {
		// Scans every predicate; each one adds only those triples whose subject is s.
		Iterator<T> ps = this.index_p_os.keyIterator();
		return Iterators.cascade(ps, new ITransformer<T, Iterator<ITriple<T, T, T>>>() {

			@Override
			public Iterator<ITriple<T, T, T>> transform(T p) {
				return query_spx(s, p, infLayer);
			}

		});
	}

	/**
	 * @param p
	 * @param o
	 * @param infLayer
	 * @return an iterator iterating over all triples matching (*,p,o)
	 */
	public Iterator<ITriple<T, T, T>> query_xpo(T p, T o, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		if(pi == null) {
			return Iterators.none();
		}
		return queryTupleIndex(null, pi, o, infLayer);
	}

	/**
	 * Optimized for querying all triples with a given predicate.
	 * 
	 * @param p
	 * @param infLayer
	 * @return an iterator iterating over all triples matching (*,p,*)
	 */
	public Iterator<ITriple<T, T, T>> query_xpx(T p, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		if(pi == null) {
			return Iterators.none();
		}
		return queryTupleIndex(null, pi, null, infLayer);
	}

	/**
	 * Use 'P-os List' via map query
	 * 
	 * @param o
	 * @param infLayer
	 * @return an iterator iterating over all triples matching (*,*,o)
	 */
	public Iterator<ITriple<T, T, T>> query_xxo(final T o, final InfLayerRead infLayer) {
		// Scans every predicate, looking up o as the key within each one.
		Iterator<T> ps = this.index_p_os.keyIterator();
		return Iterators.cascade(ps, new ITransformer<T, Iterator<ITriple<T, T, T>>>() {
			@Override
			public Iterator<ITriple<T, T, T>> transform(T p) {
				return query_xpo(p, o, infLayer);
			}
		});
	}

	/**
	 * @param infLayer
	 * @return an iterator iterating over all triples
	 */
	public Iterator<ITriple<T, T, T>> query_xxx(final InfLayerRead infLayer) {
		// all predicates
		Iterator<TwoLayer_P_TupleIndex<T>> tuples = index_p_os.iterator();
		return Iterators.cascade(tuples,
				new ITransformer<TwoLayer_P_TupleIndex<T>, Iterator<ITriple<T, T, T>>>() {
					@Override
					public Iterator<ITriple<T, T, T>> transform(TwoLayer_P_TupleIndex<T> tupleIndex) {
						final T p = tupleIndex.getP();
						// all tuples of that p
						return Iterators.transform(tupleIndex.tuples(infLayer),
								new ITransformer<KeyEntryTuple<T, T>, ITriple<T, T, T>>() {

							@Override
							public ITriple<T, T, T> transform(KeyEntryTuple<T, T> in) {
								// The tuple's first item is the object and its second is the
								// subject; they are swapped back into (s,p,o) order.
								return new TTripleMem<T>(in.getSecond(), p, in.getFirst());
							}
						});
					}

				});
	}

	/**
	 * The tuple index stores (o,s) tuples; they are returned as (s,p,o)
	 * triples.
	 * 
	 * @param s
	 *            may be null
	 * @param pi
	 * @param o
	 *            may be null
	 * @param infLayer
	 * @return an iterator iterating over all matching triples of the given
	 *         predicate index
	 */
	public Iterator<ITriple<T, T, T>> queryTupleIndex(T s, TwoLayer_P_TupleIndex<T> pi, T o, InfLayerRead infLayer) {
		if(log.isTraceEnabled()) {
			log.trace(">> tupleindex.query-spo('" + (s == null ? "*" : s) + "', '" + pi.getP() + "', '"
					+ (o == null ? "*" : o) + "')");
		}
		Constraint<T> cS = toConstraint(s);
		Constraint<T> cO = toConstraint(o);
		// Constraints go in (o,s) order to match the key and entry order of the index.
		Iterator<KeyEntryTuple<T, T>> p_o_s_It = pi.tupleIterator(cO, cS, infLayer);
		final T p = pi.getP();

		Iterator<ITriple<T, T, T>> result = Iterators.transform(p_o_s_It,
				new ITransformer<KeyEntryTuple<T, T>, ITriple<T, T, T>>() {

					@Override
					public ITriple<T, T, T> transform(KeyEntryTuple<T, T> osTuple) {
						return new TTripleMem<T>(osTuple.getSecond(), p, osTuple.getFirst());
					}
				});
		if(log.isTraceEnabled()) {
			// query again, because we consumed the iterator above
			log.trace(DebugUtils.toString(result));

			// The iterator built above was used up by the trace output, so a new one is built from
			// the same constraints.
			p_o_s_It = pi.tupleIterator(cO, cS, infLayer);
			result = Iterators.transform(p_o_s_It, new ITransformer<KeyEntryTuple<T, T>, ITriple<T, T, T>>() {

				@Override
				public ITriple<T, T, T> transform(KeyEntryTuple<T, T> osTuple) {
					return new TTripleMem<T>(osTuple.getSecond(), p, osTuple.getFirst());
				}
			});

		}
		return result;

	}

	/**
	 * @param infLayerRead
	 * @return the number of stored statements
	 */
	public int size(InfLayerRead infLayerRead) {
		int count = 0;
		ClosableIterator<Integer> it = Iterators.transform(index_p_os.iterator(),
				new ITransformer<TwoLayer_P_TupleIndex<T>, Integer>() {

					@Override
					public Integer transform(TwoLayer_P_TupleIndex<T> tupleIndex) {
						// Counts are summed one predicate at a time; each index is walked in full,
						// so the cost is linear in the number of stored tuples.
						Iterator<KeyEntryTuple<T, T>> it2 = tupleIndex.tupleIterator(new Wildcard<T>(),
								new Wildcard<T>(), infLayerRead);
						return Iterators.count(it2);
					}

				});
		while(it.hasNext()) {
			count += it.next();
		}
		// Closes the transforming iterator after the loop; if the loop throws, it is not closed.
		it.close();
		return count;
	}

	@Override
	public String toDebugString() {
		return toDebugString(InfLayerRead.Both);
	}

	public String toDebugString(InfLayerRead infLayer) {
		StringBuilder b = new StringBuilder();
		b.append("concurrent=" + this.concurrent + "\n");
		List<T> ps = Iterators.toList(this.index_p_os.keyIterator());
		// Sorting relies on T being Comparable, so the output order does not depend on the map's
		// order.
		Collections.sort(ps);
		b.append("P(#" + ps.size() + ") = " + DebugUtils.toString(ps) + "\n");
		Iterator<KeyEntryTuple<T, TwoLayer_P_TupleIndex<T>>> it = this.index_p_os.tupleIterator(ANY);
		while(it.hasNext()) {
			KeyEntryTuple<T, TwoLayer_P_TupleIndex<T>> t = it.next();
			TwoLayer_P_TupleIndex<T> pi = t.getEntry();
			b.append("___________________________________________________________\n");
			b.append("=== '" + t.getKey() + "'.(o,s) -> \n");
			b.append(pi.toDebugString(infLayer));
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return toDebugString();
	}

}
