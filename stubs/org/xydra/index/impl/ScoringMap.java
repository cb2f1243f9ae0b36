/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums up scores per key.
 *
 * @param <K> key type
 */
public class ScoringMap<K> {

	/** key -> sum of its scores, in the order of first indexing */
	private final Map<K, Double> map = new LinkedHashMap<K, Double>();

	/** Adds the score to the key's total. */
	public void index(final K key, final double score) {
		final Double sum = this.map.get(key);
		this.map.put(key, sum == null ? score : sum + score);
	}

	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	/**
	 * @param highest true: the keys with the highest total; false: those with the lowest
	 * @return all keys sharing that best total (several on a tie), in the order of first indexing;
	 *         empty if nothing was indexed
	 */
	public List<K> getTop_SortedBy(final boolean highest) {
		Double best = null;
		for (final double sum : this.map.values()) {
			if (best == null || (highest ? sum > best : sum < best)) {
				best = sum;
			}
		}
		final List<K> result = new ArrayList<K>();
		for (final Map.Entry<K, Double> e : this.map.entrySet()) {
			if (e.getValue().equals(best)) {
				result.add(e.getKey());
			}
		}
		return result;
	}
}
