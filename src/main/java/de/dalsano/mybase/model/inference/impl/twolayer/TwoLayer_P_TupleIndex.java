/*
 * Holds the (o,s) pairs of one fixed predicate, split by inference layer through the parent class,
 * and keeps a per-layer "computed" flag. markAsDirty clears a flag, isComputed reads it, and both
 * deIndex overrides consult isComputed first, so removals are ignored on a layer once it is marked
 * dirty.
 */
package de.dalsano.mybase.model.inference.impl.twolayer;

import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;

/**
 * An index that saves s,p,o only into os, not p,os.
 */
public class TwoLayer_P_TupleIndex<T extends Serializable> extends TwoLayerMapSetIndex<T, T> {

	static final Wildcard ANY = new Wildcard<>();

	private final boolean concurrent;

	/**
	 * the predicate shared by all (o,s) tuples in this index
	 */
	private final T p;

	/**
	 * Both flags start true in the constructor and only markAsDirty in this class sets them false.
	 */
	private boolean isComputed_base;
	private boolean isComputed_infd;

	/**
	 * @param p
	 *            that is contained in this index
	 * @param concurrent
	 * @param entrySetFactory
	 */
	public TwoLayer_P_TupleIndex(T p, boolean concurrent, Factory<IEntrySet<T>> entrySetFactory) {
		super(entrySetFactory);
		this.p = p;
		this.concurrent = concurrent;
		this.isComputed_base = true;
		this.isComputed_infd = true;
	}

	public T getP() {
		return this.p;
	}

	/**
	 * Wildcards on both positions return every (o,s) pair of this predicate within the requested
	 * layer.
	 */
	public Iterator<? extends KeyEntryTuple<T, T>> tuples(InfLayerRead infLayer) {
		return super.tupleIterator(ANY, ANY, infLayer);
	}

	public boolean isComputed(InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.isComputed_base;
		case Infd:
			return this.isComputed_infd;
		// Both counts as computed only when each layer is, so one dirty layer makes Both false.
		case Both:
			return this.isComputed_base && this.isComputed_infd;
		default:
			throw new AssertionError();
		}
	}

	@Override
	public boolean deIndex(T key1, T entry, InfLayerWrite infLayer) {
		// When the write layer's read view is dirty, nothing is removed and false is returned as
		// if the index did not change.
		if(!isComputed(infLayer.asReadAccess())) {
			return false;
		}
		return super.deIndex(key1, entry, infLayer);
	}

	@Override
	public boolean deIndex(T key1, InfLayerWrite infLayer) {
		if(!isComputed(infLayer.asReadAccess())) {
			return false;
		}
		return super.deIndex(key1, infLayer);
	}

	public void markAsDirty(InfLayerWrite infLayer) {
		switch(infLayer) {
		case Base:
			this.isComputed_base = false;
			break;
		case Infd:
			this.isComputed_infd = false;
			break;
		// Only Base and Infd can be marked; any other write layer fails here.
		default:
			throw new AssertionError();
		}
	}

}
