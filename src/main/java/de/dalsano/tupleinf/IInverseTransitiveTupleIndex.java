package de.dalsano.tupleinf;

import java.util.Iterator;

import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;

/**
 * Index of the tuples (a,b) of one relation p, which can be flagged symmetric and/or transitive
 * (the closure is inferred) and can be linked to the index of its inverse relation. Of two linked
 * indexes one is primary and holds all data; the other one, the secondary, answers through it
 * with swapped tuples.
 *
 * @param <T> type of the tuple elements and of p
 */
public interface IInverseTransitiveTupleIndex<T> {

	/** Drop all inferred tuples, keep the stated ones. */
	void clearInf();

	/**
	 * infLayer picks stated, inferred or both tuples.
	 */
	boolean contains(Constraint<T> cA, Constraint<T> cB, InfLayerRead infLayer);

	/**
	 * True iff exactly (a,b) is in the chosen layer.
	 */
	boolean contains(T a, T b, InfLayerRead infLayer);

	/**
	 * @return true iff a stated tuple was removed; inferred tuples cannot be removed this way
	 */
	boolean deIndex(T a, T b);

	/**
	 * Remove an inferred tuple.
	 *
	 * @return true iff it was there
	 */
	boolean deIndexInfd(T a, T b);

	/**
	 * Make this index the secondary of the given primary index. Called by
	 * {@link #setToPrimaryWithInverseIndex(IInverseTransitiveTupleIndex)} on the other index.
	 *
	 * @param primaryInverseIndex != null
	 */
	void do__setToSecondaryWithPrimaryInverseIndex(IInverseTransitiveTupleIndex<T> primaryInverseIndex);

	/** Log the content; with dumpAll a secondary only points to its primary. */
	void dump(boolean dumpAll);

	/** @return the index of the inverse relation or null */
	IInverseTransitiveTupleIndex<T> getInverseIndex();

	/** @return the relation this index is responsible for */
	T getP();

	/** @return true iff an inverse index is set */
	boolean hasInverse();

	/** @return true iff the stated tuple was new */
	boolean index(T a, T b);

	/**
	 * Add an inferred tuple and infer its consequences.
	 *
	 * @return true iff it was new
	 */
	boolean indexInfd(T a, T b);

	/** Compute all inferred tuples. */
	void inferAll();

	boolean isEmpty();

	/**
	 * The primary of two linked indexes holds the data of both.
	 */
	boolean isPrimary();

	/**
	 * A secondary holds no data itself and answers through its primary with swapped tuples.
	 */
	boolean isSecondary();

	/**
	 * Set by setSymmetricFlag.
	 */
	boolean isSymmetric();

	/**
	 * Set by setTransitiveFlag. When set, the closure is inferred.
	 */
	boolean isTransitive();

	/**
	 * @return all X of tuples (a,X) with a matching cA
	 */
	Iterator<T> query_aX_project_X(Constraint<T> cA, InfLayerRead infLayer);

	/**
	 * @return all X of tuples (X,b) with b matching cB
	 */
	Iterator<T> query_Xb_project_X(Constraint<T> cB, InfLayerRead infLayer);

	/** @param tupleSink receives each newly inferred tuple; null for none */
	void setInfdTupleSink(ITupleSink<T> tupleSink);

	/** Unlink this index and its inverse, and clear both. */
	void setNoInverseIndexAndClearAll();

	/** @return true if the flag has changed */
	boolean setSymmetricFlag(boolean symmetric);

	/**
	 * Make this index primary and the given one its secondary inverse; the data of the given one
	 * moves into this one.
	 */
	void setToPrimaryWithInverseIndex(IInverseTransitiveTupleIndex<T> secondaryInverseIndex);

	/** @return true if the flag has changed */
	boolean setTransitiveFlag(boolean transitive);

	/**
	 * dumpAll as for dump(boolean).
	 */
	String toString(boolean dumpAll);

	/**
	 * Tuples (a,b) with a matching cA and b matching cB, read from the chosen layer.
	 */
	Iterator<KeyEntryTuple<T, T>> tupleIterator(Constraint<T> cA, Constraint<T> cB, InfLayerRead infLayer);

	/**
	 * All tuples of the chosen layer.
	 */
	Iterator<KeyEntryTuple<T, T>> tuples(InfLayerRead infLayer);

}
