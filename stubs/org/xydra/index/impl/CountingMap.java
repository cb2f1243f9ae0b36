/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Counts how often each key was indexed (a multiset).
 *
 * @param <K> key type
 */
public class CountingMap<K> {

	/** @return a new map from each key to its count */
	public static <K> HashMap<K, Integer> toHashMap(final CountingMap<K> countingMap) {
		return new HashMap<K, Integer>(countingMap.map);
	}

	/** key -> count (at least 1), in the order of first indexing */
	private final Map<K, Integer> map = new LinkedHashMap<K, Integer>();

	/** Increases the count of the key by one. */
	public void index(final K key) {
		this.map.put(key, getCount(key) + 1);
	}

	/** @return how often the key was indexed, 0 if never */
	public int getCount(final K key) {
		final Integer count = this.map.get(key);
		return count == null ? 0 : count;
	}

	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	/** @return the keys indexed at least once (read-only view) */
	public Set<K> keySet() {
		return Collections.unmodifiableSet(this.map.keySet());
	}

	/**
	 * @param k maximal number of keys to return
	 * @param highestFirst true: sorted by descending count; false: ascending
	 * @return the first k keys in that order; keys with equal counts stay in the order of first
	 *         indexing
	 */
	public List<K> getTop_k_SortedBy(final int k, final boolean highestFirst) {
		final List<K> keys = new ArrayList<K>(this.map.keySet());
		Collections.sort(keys, new Comparator<K>() {

			@Override
			public int compare(final K a, final K b) {
				final int c = Integer.compare(getCount(a), getCount(b));
				return highestFirst ? -c : c;
			}
		});
		return keys.size() > k ? new ArrayList<K>(keys.subList(0, k)) : keys;
	}
}
