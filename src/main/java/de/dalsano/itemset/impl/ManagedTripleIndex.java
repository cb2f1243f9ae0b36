/*
 * Wraps a replaceable base triple index and makes it lazy: the query methods first call
 * ensureIsComputed, which defers to the IndexState obtained when the constructor registers this
 * object with the IndexManager. Writes, clear and the onTripleAdd and onTripleRemove callbacks go
 * straight to the base index without triggering computation. Queries pass null as the progress
 * object. getId and getStats return fixed strings, so every instance reports the same id.
 */
package de.dalsano.itemset.impl;

import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.index.ITripleIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.ITriple;

/**
 * A {@link ITripleIndex} that is lazily computed using
 * {@link #ensureIsComputed(IndexManager.IIndexProgress)} before reads.
 */
public class ManagedTripleIndex implements ITripleIndex<XId, XId, XId>,
        IItemSetTripleIndex {

	/**
	 * Not final: setTripleIndex can swap it after construction, and reads then go to the new
	 * index.
	 */
	private ITripleIndex<XId, XId, XId> baseTripleIndex;
	private final IndexState indexState;

	public ManagedTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex,
	        IndexManager indexManager) {
		assert baseTripleIndex != null;
		setTripleIndex(baseTripleIndex);
		// register receives this object together with its fixed id, and the returned state backs
		// ensureIsComputed and isComputed.
		this.indexState = indexManager.register(this, getId(),
		        "ManagedTripleIndex");
	}

	public void setTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex) {
		assert baseTripleIndex != null;
		this.baseTripleIndex = baseTripleIndex;
	}

	@Override
	public void clear() {
		this.baseTripleIndex.clear();
	}

	@Override
	public boolean contains(Constraint<XId> c1, Constraint<XId> c2,
	        Constraint<XId> c3) {
		ensureIsComputed(null);
		return this.baseTripleIndex.contains(c1, c2, c3);
	}

	@Override
	public boolean contains(XId c1, XId c2, XId c3) {
		ensureIsComputed(null);
		return this.baseTripleIndex.contains(c1, c2, c3);
	}

	/**
	 * Writes do not call ensureIsComputed, so they can run before the index is computed.
	 */
	@Override
	public boolean deIndex(XId s, XId p, XId o) {
		return this.baseTripleIndex.deIndex(s, p, o);
	}

	@Override
	public String dump() {
		ensureIsComputed(null);
		return this.baseTripleIndex.dump();
	}

	/**
	 * Equality and hash code come from the wrapped index, so they follow any swap made by
	 * setTripleIndex.
	 */
	@Override
	public boolean equals(Object obj) {
		return this.baseTripleIndex.equals(obj);
	}

	@Override
	public Iterator<ITriple<XId, XId, XId>> getTriples(Constraint<XId> c1,
	        Constraint<XId> c2, Constraint<XId> c3) {
		ensureIsComputed(null);
		return this.baseTripleIndex.getTriples(c1, c2, c3);
	}

	@Override
	public Iterator<ITriple<XId, XId, XId>> getTriples(XId c1, XId c2, XId c3) {
		ensureIsComputed(null);
		return this.baseTripleIndex.getTriples(c1, c2, c3);
	}

	@Override
	public int hashCode() {
		return this.baseTripleIndex.hashCode();
	}

	@Override
	public boolean index(XId s, XId p, XId o) {
		return this.baseTripleIndex.index(s, p, o);
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.baseTripleIndex.isEmpty();
	}

	/**
	 * Unlike getStats, toString triggers computation, so printing or logging this object can start
	 * it.
	 */
	@Override
	public String toString() {
		ensureIsComputed(null);
		return this.baseTripleIndex.toString();
	}

	@Override
	public XId getId() {
		return XX.toId("lazyTripleIndex");
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	@Override
	public int size() {
		// Counts by walking all triples matched with three null arguments, so each call takes time
		// proportional to the index size; the cast picks the XId overload.
		ensureIsComputed(null);
		return Iterators
		        .count(this.baseTripleIndex.getTriples((XId)null, null, null));
	}

	@Override
	public String getStats() {
		return "lazyTripleIndex";
	}

	@Override
	public Iterator<XId> getObjects_XXX() {
		ensureIsComputed(null);
		return this.baseTripleIndex.getObjects_XXX();
	}

	@Override
	public Iterator<XId> getObjects_SPX(XId s, XId p) {
		ensureIsComputed(null);
		return this.baseTripleIndex.getObjects_SPX(s, p);
	}

	@Override
	public Iterator<XId> getPredicates_XXX() {
		ensureIsComputed(null);
		return this.baseTripleIndex.getPredicates_XXX();
	}

	@Override
	public Iterator<XId> getPredicates_SXX(XId s) {
		ensureIsComputed(null);
		return this.baseTripleIndex.getPredicates_SXX(s);
	}

	@Override
	public Iterator<XId> getPredicates_SXO(XId s, XId o) {
		ensureIsComputed(null);
		return this.baseTripleIndex.getPredicates_SXO(s, o);
	}

	@Override
	public Iterator<XId> getSubjects_XXX() {
		ensureIsComputed(null);
		return this.baseTripleIndex.getSubjects_XXX();
	}

	@Override
	public Iterator<XId> getSubjects_XPO(XId s, XId o) {
		ensureIsComputed(null);
		return this.baseTripleIndex.getSubjects_XPO(s, o);
	}

	/**
	 * Change callbacks mirror each triple into the base index; the boolean results of index and
	 * deIndex are dropped.
	 */
	@Override
	public void onTripleAdd(XId s, XId p, XId o) throws Exception {
		this.baseTripleIndex.index(s, p, o);
	}

	@Override
	public void onTripleRemove(XId s, XId p, XId o) throws Exception {
		this.baseTripleIndex.deIndex(s, p, o);
	}
}
