/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.KeyKeyEntryTuple;

/**
 * A map from (K,L) to a set of E, kept as K -> {@link MapSetIndex}&lt;L,E&gt;. Empty key pairs and
 * keys are removed.
 *
 * @param <K> first key type
 * @param <L> second key type
 * @param <E> entry type
 */
public class MapMapSetIndex<K, L, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return an index with hash-based entry sets
	 */
	public static <K, L, E> MapMapSetIndex<K, L, E> createWithFastSets() {
		return new MapMapSetIndex<K, L, E>(new FastEntrySetFactory<E>());
	}

	/**
	 * @return an index with small list-based entry sets
	 */
	public static <K, L, E> MapMapSetIndex<K, L, E> createWithSmallSets() {
		return new MapMapSetIndex<K, L, E>(new SmallEntrySetFactory<E>());
	}

	private final Factory<IEntrySet<E>> entrySetFactory;

	private final Map<K, MapSetIndex<L, E>> map = new HashMap<K, MapSetIndex<L, E>>();

	private MapMapSetIndex(final Factory<IEntrySet<E>> entrySetFactory) {
		this.entrySetFactory = entrySetFactory;
	}

	public void clear() {
		this.map.clear();
	}

	/**
	 * Removes all entries of (key1,key2).
	 *
	 * @param key1
	 * @param key2
	 * @return true if there were any
	 */
	public boolean deIndex(final K key1, final L key2) {
		final MapSetIndex<L, E> inner = this.map.get(key1);
		if(inner == null) {
			return false;
		}
		final boolean removed = inner.deIndex(key2);
		if(inner.isEmpty()) {
			this.map.remove(key1);
		}
		return removed;
	}

	/**
	 * @param key1
	 * @param key2
	 * @param entry
	 * @return true if the entry was there
	 */
	public boolean deIndex(final K key1, final L key2, final E entry) {
		final MapSetIndex<L, E> inner = this.map.get(key1);
		if(inner == null) {
			return false;
		}
		final boolean removed = inner.deIndex(key2, entry);
		if(inner.isEmpty()) {
			this.map.remove(key1);
		}
		return removed;
	}

	/**
	 * @param key1
	 * @param key2
	 * @param entry
	 * @return true if the entry was new
	 */
	public boolean index(final K key1, final L key2, final E entry) {
		MapSetIndex<L, E> inner = this.map.get(key1);
		if(inner == null) {
			inner = new MapSetIndex<L, E>(this.entrySetFactory);
			this.map.put(key1, inner);
		}
		return inner.index(key2, entry);
	}

	boolean isEmpty() {
		return this.map.isEmpty();
	}

	/**
	 * @return all first keys
	 */
	public Iterator<K> keyIterator() {
		return this.map.keySet().iterator();
	}

	/**
	 * @param c1 constraint on the first key
	 * @param c2 constraint on the second key
	 * @return all (key1,key2) pairs with entries whose keys match
	 */
	public Iterator<KeyEntryTuple<K, L>> keyKeyIterator(final Constraint<K> c1,
			final Constraint<L> c2) {
		return Iterators.cascade(MapSetIndex.matchingKeys(this.map.keySet(), c1),
				new ITransformer<K, Iterator<KeyEntryTuple<K, L>>>() {
					@Override
					public Iterator<KeyEntryTuple<K, L>> transform(final K key1) {
						return Iterators.transform(MapSetIndex.matchingKeys(
								MapMapSetIndex.this.map.get(key1).keySet(), c2),
								new ITransformer<L, KeyEntryTuple<K, L>>() {
									@Override
									public KeyEntryTuple<K, L> transform(final L key2) {
										return new KeyEntryTuple<K, L>(key1, key2);
									}
								});
					}
				});
	}

	/**
	 * @param key1
	 * @return the live second-level index of key1, or null
	 */
	public IMapSetIndex<L, E> lookup(final K key1) {
		return this.map.get(key1);
	}

	/**
	 * @param key1
	 * @param key2
	 * @return the live entry set of (key1,key2), or null
	 */
	public IEntrySet<E> lookup(final K key1, final L key2) {
		final MapSetIndex<L, E> inner = this.map.get(key1);
		return inner == null ? null : inner.lookup(key2);
	}

	/**
	 * @return all (key1,key2,entry) matching the three constraints
	 */
	Iterator<KeyKeyEntryTuple<K, L, E>> tupleIterator(final Constraint<K> c1,
			final Constraint<L> c2, final Constraint<E> c3) {
		return Iterators.cascade(MapSetIndex.matchingKeys(this.map.keySet(), c1),
				new ITransformer<K, Iterator<KeyKeyEntryTuple<K, L, E>>>() {
					@Override
					public Iterator<KeyKeyEntryTuple<K, L, E>> transform(final K key1) {
						return Iterators.transform(
								MapMapSetIndex.this.map.get(key1).tupleIterator(c2, c3),
								new ITransformer<KeyEntryTuple<L, E>, KeyKeyEntryTuple<K, L, E>>() {
									@Override
									public KeyKeyEntryTuple<K, L, E> transform(
											final KeyEntryTuple<L, E> t) {
										return new KeyKeyEntryTuple<K, L, E>(key1, t.getKey(), t
												.getEntry());
									}
								});
					}
				});
	}

}
