/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xydra.index.IMapIndex;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;

/**
 * A map from K to one E; iterating it gives the entries.
 *
 * @param <K> key type
 * @param <E> entry type
 */
public class MapIndex<K, E> implements IMapIndex<K, E>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, E> map;

	public MapIndex() {
		this(false);
	}

	/**
	 * @param concurrent if true, the map allows concurrent access (no null entries then)
	 */
	public MapIndex(final boolean concurrent) {
		this.map = concurrent ? new ConcurrentHashMap<K, E>() : new HashMap<K, E>();
	}

	@Override
	public void clear() {
		this.map.clear();
	}

	@Override
	public void deIndex(final K key) {
		this.map.remove(key);
	}

	@Override
	public void index(final K key, final E entry) {
		this.map.put(key, entry);
	}

	@Override
	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return this.map.values().iterator();
	}

	@Override
	public Iterator<K> keyIterator() {
		return this.map.keySet().iterator();
	}

	@Override
	public E lookup(final K key) {
		return this.map.get(key);
	}

	/**
	 * @return the number of keys
	 */
	public int size() {
		return this.map.size();
	}

	@Override
	public Iterator<KeyEntryTuple<K, E>> tupleIterator(final Constraint<K> c1) {
		return Iterators.transform(MapSetIndex.matchingKeys(this.map.keySet(), c1),
				new ITransformer<K, KeyEntryTuple<K, E>>() {
					@Override
					public KeyEntryTuple<K, E> transform(final K key) {
						return new KeyEntryTuple<K, E>(key, MapIndex.this.map.get(key));
					}
				});
	}

}
