/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.util.Iterator;

import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;

/**
 * A multimap: each key maps to a set of entries ({@link IEntrySet}).
 *
 * @param <K> key type
 * @param <E> entry type
 */
public interface IMapSetIndex<K, E> extends IIndex {

	/**
	 * The changes that turn one {@link IMapSetIndex} into another.
	 *
	 * @param <K> key type
	 * @param <E> entry type
	 */
	interface IMapSetDiff<K, E> {

		/**
		 * @return the (key,entry) pairs only the other index has
		 */
		IMapSetIndex<K, E> getAdded();

		/**
		 * @return the (key,entry) pairs only this index has
		 */
		IMapSetIndex<K, E> getRemoved();

	}

	/**
	 * @param otherFuture the later state
	 * @return what was added and removed going from this index to otherFuture
	 */
	IMapSetDiff<K, E> computeDiff(IMapSetIndex<K, E> otherFuture);

	/**
	 * @param c1 key constraint
	 * @return the entries of all keys matching c1 (an entry under several keys comes once per key)
	 */
	Iterator<E> constraintIterator(Constraint<K> c1);

	/**
	 * @param c1 key constraint
	 * @param entryConstraint
	 * @return true if some (key,entry) pair matches both constraints
	 */
	boolean contains(Constraint<K> c1, Constraint<E> entryConstraint);

	/**
	 * @param key null for any key
	 * @param entry null for any entry
	 * @return true if entry is indexed under key
	 */
	boolean contains(K key, E entry);

	/**
	 * @param key
	 * @return true if key has at least one entry
	 */
	boolean containsKey(K key);

	/**
	 * Removes the key with all its entries.
	 *
	 * @param key
	 * @return true if the key was there
	 */
	boolean deIndex(K key);

	/**
	 * @param key
	 * @param entry
	 * @return true if the pair was there
	 */
	boolean deIndex(K key, E entry);

	/**
	 * @param key
	 * @param entry
	 * @return true if the pair was new
	 */
	boolean index(K key, E entry);

	/**
	 * @return all keys
	 */
	Iterator<K> keyIterator();

	/**
	 * @param key
	 * @return the live entry set of key, or null if the key has none
	 */
	IEntrySet<E> lookup(K key);

	/**
	 * @param c1 key constraint
	 * @param entryConstraint
	 * @return all (key,entry) pairs matching both constraints
	 */
	Iterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> c1, Constraint<E> entryConstraint);

	/**
	 * @param indent put before each line
	 * @return a readable listing of the content
	 */
	String toString(String indent);

}
