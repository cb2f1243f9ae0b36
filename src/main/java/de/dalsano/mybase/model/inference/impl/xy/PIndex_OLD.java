/*
 * Stores triples grouped by predicate: each predicate maps to its own inverse-transitive tuple
 * index of (object, subject) pairs, with asserted and inferred layers. Writes and on-demand index
 * creation run under one lock. A hasType triple naming the transitive or symmetric type also sets
 * a flag on the subject's index. Queries branch on which of s, p, o are null, then hit one index
 * or cascade over all predicates. An optional buffer collects low-level inferred tuples, and
 * inferAll rebuilds the inferred layer, axiomatic triples included.
 */
package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.cds.CdsIdT;
import de.dalsano.itemset.impl.xydra.TTripleMem;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;
import de.dalsano.tupleinf.IInverseTransitiveTupleIndex;
import de.dalsano.tupleinf.ITupleSink;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.impl.ITTI_Fast2;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xydra.index.IMapIndex;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.MapIndex;
import org.xydra.index.impl.TripleUtils;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.DebugUtils;

/**
 * This index is basically a map: predicate -> (map object -> list subject), with one inverse transitive tuple index
 * per predicate.
 */
@Deprecated
public class PIndex_OLD<T extends Comparable<T> & Serializable> implements ITripleIndex<T,T,T> {
	
	/**
	 * Raw shared wildcard that toConstraint returns for null and that toString uses to walk every
	 * predicate.
	 */
	static final Wildcard ANY = new Wildcard();
	
	/**
	 * Maps each predicate to its tuple index. The same map object is handed to every view created
	 * by asMapSetIndex_infd.
	 */
	protected IMapIndex<T,IInverseTransitiveTupleIndex<T>> index_p_os;
	
	private static final Logger log = LoggerFactory.getLogger(PIndex_OLD.class);
	
	private static final long serialVersionUID = 6219972344674725118L;
	
	/**
	 * Each index is built with its predicate, so getP on it names the predicate used when triples
	 * are rebuilt.
	 */
	static <T> IInverseTransitiveTupleIndex<T> createTupleIndex(T p, boolean concurrent) {
		return new ITTI_Fast2<>(p, concurrent);
	}
	
	/**
	 * Null becomes the wildcard ANY and anything else becomes an equality constraint. For example,
	 * toConstraint(null) matches every key, while toConstraint(x) matches only x.
	 */
	public static <T> Constraint<T> toConstraint(T x) {
		if(x == null) {
			return ANY;
		} else {
			return new EqualsConstraint<T>(x);
		}
	}
	
	/**
	 * Supplies the special predicates and type values checked in index and deIndex, plus the
	 * axiomatic triples. It is transient, so it is not serialized with the index.
	 */
	private transient CdsIdT<T> cds;
	
	/**
	 * Passed to the map and to every tuple index created in get.
	 */
	private boolean concurrent;
	
	/** An (optional) buffer for normal low-level triple inference */
	private TripleSetWithDirtyFlag<T,T,T> lowLevelInferenceBuffer;
	
	/**
	 * Taken by get, index, deIndex and inferAll; contains, size and toString read without it.
	 */
	private final Object WRITE_LOCK = new Object();
	
	/**
	 */
	public PIndex_OLD(CdsIdT<T> cds) {
		this(cds, false);
	}
	
	/**
	 */
	public PIndex_OLD(CdsIdT<T> cds, boolean concurrent) {
		this.concurrent = concurrent;
		this.cds = cds;
		
		// The map must exist before the next call, because the axiomatic triples are written
		// through a view that captures this map.
		this.index_p_os = new MapIndex<T,IInverseTransitiveTupleIndex<T>>(concurrent);
		
		addBuiltins_CdsAxiomaticTriples();
	}
	
	/**
	 * Add builtin triples for cds
	 */
	private void addBuiltins_CdsAxiomaticTriples() {
		// copy over CDS axiomatic triples
		this.cds.addAxiomaticTriples(asMapSetIndex_infd());
	}
	
	/**
	 * Mark two properties as inverse.
	 */
	@Deprecated
	private void addTriple_s_hasInverse_o(T a, T b) {
		// Creates a's index on demand. A property that is its own inverse only gets the symmetric
		// flag set.
		IInverseTransitiveTupleIndex<T> ittiA = get(a);
		// assume a->hasInverse->b
		
		if(a.equals(b)) {
			// (a->hasInverse->a) implies symmetric("a") which is already
			// handled by add(a,type,symmetric) [called before add(hasInverse)]
			ittiA.setSymmetricFlag(true);
			return;
		}
		
		IInverseTransitiveTupleIndex<T> ittiB = get(b);
		
		// TODO implement as KnowMantle of a (?)
		
		IInverseTransitiveTupleIndex<T> ittiA_inv = ittiA.getInverseIndex();
		IInverseTransitiveTupleIndex<T> ittiB_inv = ittiB.getInverseIndex();
		
		// FIXME should never happen because adding hasInverse is type hasInverse
		// SOLVE by creating a dummy relation instead of using x.
		if(ittiA_inv != null) {
			// If a already has an inverse index for some other predicate, a sameAs tuple linking
			// that predicate to b is stored instead, and no inverse link is made.
			T aRel = ittiA_inv.getP();
			if(!aRel.equals(b)) {
				// we have an inverse which is reserved for "b" but we want to
				// set hasInverse to "b".
				// => use sub-property with value b
				get(this.cds.sameAs).index(ittiA_inv.getP(), b);
				return;
			}
		}
		// Same check from b's side, storing sameAs between b's existing inverse and a.
		if(ittiB_inv != null) {
			T bRel = ittiB_inv.getP();
			if(!bRel.equals(a)) {
				// see case a
				get(this.cds.sameAs).index(ittiB_inv.getP(), a);
				return;
			}
		}
		
		// Reached only when neither side has an inverse index tied to a different predicate.
		ittiA.setToPrimaryWithInverseIndex(ittiB);
		
		// s->infd->p(o)
		// and also
		// o->inf^{could[p]}->inv(p)
	}
	
	/**
	 * Re-applied on every get and in inferAll, so a buffer set later reaches an existing index
	 * only after one of those runs.
	 */
	private void adjustLowLevelInferencetarget(final IInverseTransitiveTupleIndex<T> itti) {
		if(this.lowLevelInferenceBuffer != null) {
			itti.setInfdTupleSink(new ITupleSink<T>() {
				
				@Override
				public boolean index(T a, T b) {
					// The sink receives (object, subject) pairs, so the triple is rebuilt as (b,
					// p, a). For example, pair (y, x) in index p becomes triple (x, p, y).
					ITriple<T,T,T> triple = new KeyKeyEntryTuple<>(b, itti.getP(), a);
					return PIndex_OLD.this.lowLevelInferenceBuffer.add(triple);
				}
				
			});
		} else {
			// Without a buffer the sink is removed.
			itti.setInfdTupleSink(null);
		}
	}
	
	/**
	 * The returned ITripleIndex is a live view on this index_p_os, allowing access to the already-inferred tuples.
	 * 
	 * @return a triple index for querying the inferred tuples
	 */
	public ITripleIndex<T,T,T> asMapSetIndex_infd() {
		// Creates a new view object on each call; all views share this map.
		return new PIndexInfd_OLD<T>(this.index_p_os, this);
	}
	
	/**
	 * Drops every predicate entry, asserted and inferred alike, together with any flags those
	 * indexes held.
	 */
	public void clear() {
		this.index_p_os.clear();
	}
	
	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		return getTriples(c1, c2, c3).hasNext();
	}
	
	/**
	 * Unlike get, lookup does not create an index, so an unknown predicate yields false.
	 */
	public boolean contains(T s, T p, T o) {
		IInverseTransitiveTupleIndex<T> itti = this.index_p_os.lookup(p);
		if(itti == null)
			return false;
		return itti.contains(o, s, InfLayerRead.Both);
	}
	
	public boolean deIndex(T s, T p, T o) {
		synchronized(this.WRITE_LOCK) {
			assert s != null;
			assert p != null;
			assert o != null;
			
			// Undoes the flags set in index for hasType triples. The call get(s) here creates s's
			// index if it did not exist.
			if(!p.equals(this.cds.hasInverse) && p.equals(this.cds.hasType)) {
				if(o.equals(this.cds.type_transitiveRelation)) {
					// deIndex s as transitive
					get(s).setTransitiveFlag(false);
				} else if(o.equals(this.cds.type_symmetricRelation)) {
					// deIndex s as symmetric
					get(s).setSymmetricFlag(false);
				}
			}
			
			// Uses lookup rather than get, so removing a tuple for an unknown predicate leaves the
			// map unchanged.
			IInverseTransitiveTupleIndex<T> pi = this.index_p_os.lookup(p);
			
			if(pi != null) {
				return pi.deIndex(o, s);
			}
			
			return false;
		}
	}
	
	public String dump() {
		log.info(toString());
		return "";
	}
	
	/**
	 * 
	 * @param p
	 * @return P_i for given p, creating it if it does not exist
	 */
	public IInverseTransitiveTupleIndex<T> get(T p) {
		// The lock is reentrant, so the nested get calls from index, deIndex and inferAll do not
		// block.
		synchronized(this.WRITE_LOCK) {
			assert p != null;
			
			IInverseTransitiveTupleIndex<T> pi = this.index_p_os.lookup(p);
			if(pi == null) {
				// Queries such as query_spo also come through here. Asking about an unknown
				// predicate therefore adds an empty index for it, which then appears in
				// getPredicates_XXX.
				pi = createTupleIndex(p, this.concurrent);
				this.index_p_os.index(p, pi);
			}
			
			// adjust lowLevelInferenceTarget
			adjustLowLevelInferencetarget(pi);
			
			return pi;
		}
	}
	
	/**
	 * Compare {@link #setLowLevelTripleInferenceTarget(TripleSetWithDirtyFlag)}.
	 * 
	 * @return the {@link TripleSetWithDirtyFlag} that is set as buffer for
	 *         low-level triple inference, or NULL.
	 */
	public TripleSetWithDirtyFlag<T,T,T> getLowLevelTripleInferenceTarget() {
		return this.lowLevelInferenceBuffer;
	}
	
	public Iterator<ITriple<T,T,T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		// Relies on a wildcard giving null from getExpected so that query treats that position as
		// unbound.
		return query(c1.getExpected(), c2.getExpected(), c3.getExpected());
	}
	
	public Iterator<ITriple<T,T,T>> getTriples(T s, T p, T o) {
		return query(s, p, o);
	}
	
	public boolean index(T s, T p, T o) {
		// Ends up true if a flag changed or the tuple was new in p's index.
		boolean changes = false;
		
		synchronized(this.WRITE_LOCK) {
			assert s != null;
			assert p != null;
			assert o != null;
			
			// if p is transitive or symmetric or ...
			if(p.equals(this.cds.hasInverse)) {
				// see below, SPO is stored like any other triple
			} else if(p.equals(this.cds.hasType)) {
				// A change to the transitive flag marks the buffer dirty; the symmetric branch
				// below does not.
				if(o.equals(this.cds.type_transitiveRelation)) {
					// memorize s as transitive
					changes |= get(s).setTransitiveFlag(true);
					// changes starts false, so at this point it reflects only the transitive flag
					// change.
					if(changes && this.lowLevelInferenceBuffer != null) {
						this.lowLevelInferenceBuffer.markAsDirty();
					}
				} else if(o.equals(this.cds.type_symmetricRelation)) {
					// memorize s as symmetric
					changes |= get(s).setSymmetricFlag(true);
				}
			}
			
			// Every triple, including hasType and hasInverse ones, is also stored as (o, s) under
			// its own predicate.
			changes |= get(p).index(o, s);
		}
		
		return changes;
	}
	
	/**
	 * Compute so-called low-level triple inferences for all stored tuples
	 * 
	 */
	public void inferAll() {
		log.info("=== Infer all");
		
		// Clearing the inferred layer also removes the axiomatic triples, since they were written
		// there, so they are re-added before inference runs again.
		synchronized(this.WRITE_LOCK) {
			// delete old
			this.asMapSetIndex_infd().clear();
			
			// re-add internal axiomatic triples
			addBuiltins_CdsAxiomaticTriples();
			
			// infer all => buffer
			Iterator<IInverseTransitiveTupleIndex<T>> it = this.index_p_os.iterator();
			while(it.hasNext()) {
				IInverseTransitiveTupleIndex<T> itti = it.next();
				// The sink is set before inferring, so results of this run go to the current
				// buffer.
				adjustLowLevelInferencetarget(itti);
				itti.inferAll();
			}
			
			// Marked as computed only after every predicate index has run inferAll.
			if(this.lowLevelInferenceBuffer != null) {
				this.lowLevelInferenceBuffer.markAsComputed();
			}
		}
	}
	
	public boolean isEmpty() {
		// Builds a full query but reads at most one element.
		return !query(null, null, null).hasNext();
	}
	
	/**
	 * When p is given, only that predicate's index is used; when p is null, the query cascades
	 * over all predicates. For example, query(a, null, b) calls query_sxo, which runs query_spo
	 * for each stored predicate.
	 */
	public Iterator<ITriple<T,T,T>> query(T s, T p, T o) {
		
		Iterator<ITriple<T,T,T>> result;
		
		if(s == null) {
			if(p == null) {
				if(o == null) {
					result = query_xxx();
				} else {
					result = query_xxo(o);
				}
			} else {
				if(o == null) {
					result = query_xpx(p, false);
				} else {
					result = query_xpo(p, o, false);
				}
			}
		} else {
			if(p == null) {
				if(o == null) {
					result = query_sxx(s);
				} else {
					result = query_sxo(s, o);
				}
			} else {
				if(o == null) {
					result = query_spx(s, p, false);
				} else {
					result = query_spo(s, p, o, false);
				}
			}
		}
		
		// DebugUtils.toString consumes the iterator, so the same dispatch is repeated to return a
		// fresh one.
		if(log.isTraceEnabled()) {
			log.trace("QUERY: " + DebugUtils.toString(result));
			log.trace("____________________________________________________");
			
			// iterator was consumed
			// reimplement it
			if(s == null) {
				if(p == null) {
					if(o == null) {
						result = query_xxx();
					} else {
						result = query_xxo(o);
					}
				} else {
					if(o == null) {
						result = query_xpx(p, false);
					} else {
						result = query_xpo(p, o, false);
					}
				}
			} else {
				if(p == null) {
					if(o == null) {
						result = query_sxx(s);
					} else {
						result = query_sxo(s, o);
					}
				} else {
					if(o == null) {
						result = query_spx(s, p, false);
					} else {
						result = query_spo(s, p, o, false);
					}
				}
			}
			
		}
		
		return result;
	}
	
	public Iterator<ITriple<T,T,T>> query_spo(T s, T p, T o, boolean queryAllPs) {
		// do NOT need to check hasInverse here since calling indexers do data
		// normalization.
		
		IInverseTransitiveTupleIndex<T> pi = get(p);
		// p's index comes from get, so a new predicate gives an empty result but is added to the
		// map.
		return queryTupleIndex(s, pi, o);
	}
	
	public Iterator<ITriple<T,T,T>> query_spx(T s, T p, boolean queryAllPs) {
		
		IInverseTransitiveTupleIndex<T> pi = get(p);
		return queryTupleIndex(s, pi, null);
	}
	
	public Iterator<ITriple<T,T,T>> query_sxo(T s, final T o) {
		// Iterates predicate keys lazily, and each key is resolved again through query_spo.
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_spo(s, p, o, true);
			}
			
		});
	}
	
	public Iterator<ITriple<T,T,T>> query_sxx(final T s) {
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_spx(s, p, true);
			}
			
		});
	}
	
	public Iterator<ITriple<T,T,T>> query_xpo(T p, T o, boolean queryAllPs) {
		
		IInverseTransitiveTupleIndex<T> pi = get(p);
		return queryTupleIndex(null, pi, o);
		
	}
	
	public Iterator<ITriple<T,T,T>> query_xpx(T p, boolean queryAllPs) {
		
		IInverseTransitiveTupleIndex<T> pi = get(p);
		return queryTupleIndex(null, pi, null);
	}
	
	public Iterator<ITriple<T,T,T>> query_xxo(final T o) {
		
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_xpo(p, o, true);
			}
			
		});
		
	}
	
	/**
	 * Walks the tuple indexes themselves rather than keys and reads all pairs from both layers, so
	 * a full scan creates no entries.
	 */
	public Iterator<ITriple<T,T,T>> query_xxx() {
		return Iterators
		        .cascade(
		                this.index_p_os.iterator(),
		                new ITransformer<IInverseTransitiveTupleIndex<T>,Iterator<ITriple<T,T,T>>>() {
			                
			                public Iterator<ITriple<T,T,T>> transform(
			                        final IInverseTransitiveTupleIndex<T> itti) {
				                final T p = itti.getP();
				                Iterator<KeyEntryTuple<T,T>> it = itti.tuples(InfLayerRead.Both);
				                Iterator<ITriple<T,T,T>> it1 = Iterators.transform(it,
				                        new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
					                        
					                        public ITriple<T,T,T> transform(KeyEntryTuple<T,T> in) {
						                        // Pairs are (object, subject), so getSecond becomes
						                        // the triple's subject.
						                        return new TTripleMem<>(in.getSecond(), p, in
						                                .getFirst());
					                        }
				                        });
				                return it1;
			                }
			                
		                });
	}
	
	/**
	 * Runs one constrained scan over a single predicate's index; a null s or o becomes the
	 * wildcard.
	 */
	public Iterator<ITriple<T,T,T>> queryTupleIndex(T s, IInverseTransitiveTupleIndex<T> pi, T o) {
		if(log.isDebugEnabled()) {
			log.debug(">> tupleindex.query-spo('" + (s == null ? "*" : s) + "', '" + pi.getP()
			        + "', '" + (o == null ? "*" : o) + "')");
		}
		
		Constraint<T> cS = toConstraint(s);
		Constraint<T> cO = toConstraint(o);
		// The object constraint comes first because the index is keyed object, then subject.
		Iterator<KeyEntryTuple<T,T>> posIt = pi.tupleIterator(cO, cS, InfLayerRead.Both);
		final T p = pi.getP();
		Iterator<ITriple<T,T,T>> result = Iterators.transform(posIt,
		        new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
			        
			        public ITriple<T,T,T> transform(KeyEntryTuple<T,T> osTuple) {
				        return new TTripleMem<>(osTuple.getSecond(), p, osTuple.getFirst());
			        }
		        });
		
		// Trace output consumes the iterator, so it is rebuilt from the same constraints.
		if(log.isTraceEnabled()) {
			log.trace(DebugUtils.toString(result));
			// consumed iterator, reimplement
			posIt = pi.tupleIterator(cO, cS, InfLayerRead.Both);
			result = Iterators.transform(posIt,
			        new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
				        
				        public ITriple<T,T,T> transform(KeyEntryTuple<T,T> osTuple) {
					        return new TTripleMem<>(osTuple.getSecond(), p, osTuple.getFirst());
				        }
			        });
		}
		
		return result;
	}
	
	/**
	 * Set the buffer target for low-level triple inferences, compare
	 * {@link #getLowLevelTripleInferenceTarget()}.
	 * 
	 * @param lowLevelInferenceBuffer may be null
	 */
	public void setLowLevelTripleInferenceTarget(
	        TripleSetWithDirtyFlag<T,T,T> lowLevelInferenceBuffer) {
		// Only stores the reference; no existing index's sink is changed here.
		this.lowLevelInferenceBuffer = lowLevelInferenceBuffer;
	}
	
	/**
	 * Counts the tuples in both layers of every predicate index and sums them. For example,
	 * indexes holding 3 and 2 tuples give 5.
	 */
	public int size() {
		int count = 0;
		
		ClosableIterator<Integer> it = Iterators.transform(this.index_p_os.iterator(),
		        new ITransformer<IInverseTransitiveTupleIndex<T>,Integer>() {
			        
			        public Integer transform(IInverseTransitiveTupleIndex<T> itti) {
				        Iterator<KeyEntryTuple<T,T>> it = itti.tupleIterator(new Wildcard<T>(),
				                new Wildcard<T>(), InfLayerRead.Both);
				        return Iterators.count(it);
			        }
			        
		        });
		
		while(it.hasNext()) {
			int sub = it.next();
			count += sub;
		}
		// Closes the transforming iterator once all counts are summed.
		it.close();
		return count;
	}
	
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("concurrent=" + this.concurrent + " lowLevelTarget="
		        + (this.lowLevelInferenceBuffer != null) + "\n");
		
		// Predicates are sorted so the output order is stable, which uses T's Comparable bound.
		List<T> ps = Iterators.toList(this.index_p_os.keyIterator());
		Collections.sort(ps);
		b.append("P(#" + ps.size() + ") = " + DebugUtils.toString(ps) + "\n");
		
		Iterator<KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>>> it = this.index_p_os
		        .tupleIterator(PIndex_OLD.ANY);
		
		while(it.hasNext()) {
			KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>> t = it.next();
			IInverseTransitiveTupleIndex<T> pi = t.getEntry();
			b.append("___________________________________________________________\n");
			b.append("=== '" + t.getKey() + "'.(o,s) -> \n");
			b.append(pi.toString(true));
		}
		
		return b.toString();
	}
	
	/**
	 * Swaps subject and object and replaces the predicate. For example, (x, p, y) with pInv q
	 * becomes (y, q, x). The assertion calls get, which can create the index for the triple's
	 * predicate.
	 */
	Iterator<ITriple<T,T,T>> transformUseInverseProperty(Iterator<ITriple<T,T,T>> it, final T pInv) {
		// TODO Low: too much iteration
		return Iterators.transform(it, new ITransformer<ITriple<T,T,T>,ITriple<T,T,T>>() {
			
			public ITriple<T,T,T> transform(ITriple<T,T,T> in) {
				assert PIndex_OLD.this.get(in.getKey2()).hasInverse();
				return new TTripleMem<>(in.getEntry(), pInv, in.getKey1());
			}
			
		});
	}
	
	@Override
	public Iterator<T> getObjects_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_O(this, (T)null, null, null));
	}
	
	@Override
	public Iterator<T> getObjects_SPX(T s, T p) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_O(this, s, p, null));
	}
	
	@Override
	public Iterator<T> getPredicates_XXX() {
		// Returns the map keys without scanning triples, so predicates whose indexes are empty are
		// listed too, unlike getPredicates_SXX, which matches stored triples.
		return this.index_p_os.keyIterator();
	}
	
	@Override
	public Iterator<T> getPredicates_SXX(T s) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, null));
	}
	
	/**
	 * Matches (s, *, o) across every predicate and keeps each predicate once.
	 */
	@Override
	public Iterator<T> getPredicates_SXO(T s, T o) {
		// FIXME kind of dirty ...
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, o));
	}
	
	@Override
	public Iterator<T> getSubjects_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_S(this, (T)null, null, null));
	}
	
	@Override
	public Iterator<T> getSubjects_XPO(T p, T o) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_S(this, null, p, o));
	}
	
}
