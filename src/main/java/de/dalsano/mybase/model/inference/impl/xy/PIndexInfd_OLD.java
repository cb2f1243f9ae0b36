/*
 * Exposes the inferred layer of a predicate-keyed index as a triple index. It shares the same map
 * of per-predicate tuple indexes that PIndex_OLD owns, so reads and writes here act on that live
 * data. Each per-predicate index holds pairs keyed object first and subject second. Queries read
 * both layers and rebuild triples as (subject, predicate, object). Writes go through
 * PIndex_OLD.get, which creates a predicate's index on demand, while contains and getTriples only
 * look up existing entries.
 */
package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.tupleinf.IInverseTransitiveTupleIndex;
import de.dalsano.tupleinf.InfLayerRead;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.index.IMapIndex;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.TripleUtils;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.Wildcard;

/**
 * Allows access to the inferred objects/subjects with 'xy' convention. This works on the internal data structure of
 * {@link PIndex_OLD} directly so it represents the inferred state of the P-index and is updated when inferences are
 * updated.
 */
@Deprecated
public class PIndexInfd_OLD<T extends Comparable<T> & Serializable> implements ITripleIndex<T, T, T> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The constructor stores the map reference it is given, so changes made through the owning
	 * PIndex_OLD and through this view are visible to both.
	 */
	protected IMapIndex<T,IInverseTransitiveTupleIndex<T>> index_p_os;
	private final PIndex_OLD<T> pindex;
	
	public PIndexInfd_OLD(IMapIndex<T,IInverseTransitiveTupleIndex<T>> index_p_os, PIndex_OLD<T> pindex) {
		super();
		this.index_p_os = index_p_os;
		this.pindex = pindex;
	}
	
	/**
	 * Clears only the inferred part of each predicate's tuple index via clearInf; the predicate
	 * entries themselves stay in the map.
	 */
	public void clear() {
		Iterator<IInverseTransitiveTupleIndex<T>> it = this.index_p_os.iterator();
		while(it.hasNext()) {
			IInverseTransitiveTupleIndex<T> itti = it.next();
			itti.clearInf();
		}
	}
	
	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		return getTriples(c1, c2, c3).hasNext();
	}
	
	/**
	 * Arguments are passed as (o, s) because the tuple index is keyed object first. An unknown
	 * predicate yields false without creating an entry.
	 */
	public boolean contains(T s, T p, T o) {
		IInverseTransitiveTupleIndex<T> itti = this.index_p_os.lookup(p);
		if(itti==null) return false;
		return itti.contains(o, s, InfLayerRead.Both);
	}
	
	/**
	 * Goes through get, so removing a tuple for an unknown predicate first creates an empty index
	 * for it.
	 */
	public boolean deIndex(T s, T p, T o) {
		return this.pindex.get(p).deIndexInfd(o, s);
	}
	
	/**
	 * Logs the owner's full state through its dump and returns an empty string.
	 */
	public String dump() {
		// TODO complete implementation
		this.pindex.dump();
		return "";
	}
	
	public Iterator<T> getObjects_SPX(T s, T p) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_O(this, s, p, null));
	}
	
	public Iterator<T> getObjects_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_O(this, (T)null, null, null));
	}
	
	/**
	 * Matches (s, *, o) over every predicate and keeps each predicate once.
	 */
	public Iterator<T> getPredicates_SXO(T s, T o) {
		// kind of dirty ...
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, o));
	}
	
	public Iterator<T> getPredicates_SXX(T s) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, null));
	}
	
	public Iterator<T> getPredicates_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, (T)null, null, null));
	}
	
	public Iterator<T> getSubjects_XPO(T p, T o) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_S(this, null, p, o));
	}
	
	public Iterator<T> getSubjects_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_S(this, (T)null, null, null));
	}
	
	public Iterator<ITriple<T,T,T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		// c2 selects the predicates. For each one, the tuple index is then queried with the object
		// constraint c3 first and the subject constraint c1 second, matching its (o, s) key order.
		Iterator<KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>>> base = this.index_p_os.tupleIterator(c2);
		
		// cascade together
		return Iterators.cascade(base,
		        new ITransformer<KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>>,Iterator<ITriple<T,T,T>>>() {
			        
			        public Iterator<ITriple<T,T,T>> transform(
			                final KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>> ket) {
				        final T p = ket.getKey();
				        IInverseTransitiveTupleIndex<T> itti = ket.getEntry();
				        Iterator<KeyEntryTuple<T,T>> it = itti.tupleIterator(c3, c1,
				                InfLayerRead.Both);
				        return Iterators.transform(it,
				                new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
					                
					                public ITriple<T,T,T> transform(KeyEntryTuple<T,T> ket) {
						                // Tuples come back as (object, subject), so getSecond is
						                // the subject and getFirst the object.
						                return new KeyKeyEntryTuple<>(ket.getSecond(), p, ket
						                        .getFirst());
					                }
					                
				                });
			        }
			        
		        });
	}
	
	/**
	 * A null argument becomes a wildcard. For example, getTriples(a, null, null) matches every
	 * triple with subject a across all predicates.
	 */
	public Iterator<ITriple<T,T,T>> getTriples(T s, T p, T o) {
		Constraint<T> c1 = s == null ? new Wildcard<T>() : new EqualsConstraint<T>(s);
		Constraint<T> c2 = p == null ? new Wildcard<T>() : new EqualsConstraint<T>(p);
		Constraint<T> c3 = o == null ? new Wildcard<T>() : new EqualsConstraint<T>(o);
		return getTriples(c1, c2, c3);
	}
	
	/**
	 * Stores (o, s) as an inferred tuple in p's index, creating that index if p is new.
	 */
	public boolean index(T s, T p, T o) {
		return this.pindex.get(p).indexInfd(o, s);
	}
	
	/**
	 * Returns at the first non-empty predicate index; an empty map counts as empty.
	 */
	public boolean isEmpty() {
		Iterator<IInverseTransitiveTupleIndex<T>> it = this.index_p_os.iterator();
		while(it.hasNext()) {
			IInverseTransitiveTupleIndex<T> itti = it.next();
			// as soon as one is non-empty, we return false
			if(!itti.isEmpty())
				return false;
		}
		// else, it's empty
		return true;
	}
}
