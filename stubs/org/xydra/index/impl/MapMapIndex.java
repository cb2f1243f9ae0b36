/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyKeyEntryTuple;

/**
 * A map from (K,L) to one E.
 *
 * @param <K> first key type
 * @param <L> second key type
 * @param <E> entry type
 */
public class MapMapIndex<K, L, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, Map<L, E>> map = new HashMap<K, Map<L, E>>();

	public void clear() {
		this.map.clear();
	}

	/**
	 * Removes the entry of (key1,key2).
	 *
	 * @param key1
	 * @param key2
	 */
	public void deIndex(final K key1, final L key2) {
		final Map<L, E> inner = this.map.get(key1);
		if(inner != null) {
			inner.remove(key2);
			if(inner.isEmpty()) {
				this.map.remove(key1);
			}
		}
	}

	/**
	 * @return all entries
	 */
	public Iterator<E> entryIterator() {
		return Iterators.cascade(this.map.values().iterator(),
				new ITransformer<Map<L, E>, Iterator<E>>() {
					@Override
					public Iterator<E> transform(final Map<L, E> inner) {
						return inner.values().iterator();
					}
				});
	}

	/**
	 * @param key1
	 * @param key2
	 * @param entry replaces an earlier entry of (key1,key2)
	 */
	public void index(final K key1, final L key2, final E entry) {
		Map<L, E> inner = this.map.get(key1);
		if(inner == null) {
			inner = new HashMap<L, E>();
			this.map.put(key1, inner);
		}
		inner.put(key2, entry);
	}

	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	/**
	 * @param key1
	 * @param key2
	 * @return the entry of (key1,key2) or null
	 */
	public E lookup(final K key1, final L key2) {
		final Map<L, E> inner = this.map.get(key1);
		return inner == null ? null : inner.get(key2);
	}

	/**
	 * @param c1 constraint on the first key
	 * @param c2 constraint on the second key
	 * @return all (key1, key2, entry) whose keys match
	 */
	public Iterator<KeyKeyEntryTuple<K, L, E>> tupleIterator(final Constraint<K> c1,
			final Constraint<L> c2) {
		return Iterators.cascade(MapSetIndex.matchingKeys(this.map.keySet(), c1),
				new ITransformer<K, Iterator<KeyKeyEntryTuple<K, L, E>>>() {
					@Override
					public Iterator<KeyKeyEntryTuple<K, L, E>> transform(final K key1) {
						final Map<L, E> inner = MapMapIndex.this.map.get(key1);
						return Iterators.transform(MapSetIndex.matchingKeys(inner.keySet(), c2),
								new ITransformer<L, KeyKeyEntryTuple<K, L, E>>() {
									@Override
									public KeyKeyEntryTuple<K, L, E> transform(final L key2) {
										return new KeyKeyEntryTuple<K, L, E>(key1, key2, inner
												.get(key2));
									}
								});
					}
				});
	}

}
