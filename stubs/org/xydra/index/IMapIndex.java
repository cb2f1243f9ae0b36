/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.util.Iterator;

import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;

/**
 * A map from key to a single entry; iterating it gives the entries.
 *
 * @param <K> key type
 * @param <E> entry type
 */
public interface IMapIndex<K, E> extends IIndex, Iterable<E> {

	/**
	 * @param key whose entry is removed
	 */
	void deIndex(K key);

	/**
	 * @param key
	 * @param entry replaces an earlier entry of key
	 */
	void index(K key, E entry);

	/**
	 * @return all keys
	 */
	Iterator<K> keyIterator();

	/**
	 * @param key
	 * @return the entry of key or null
	 */
	E lookup(K key);

	/**
	 * @param c1 key constraint
	 * @return all (key,entry) pairs whose key matches
	 */
	Iterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> c1);

}
