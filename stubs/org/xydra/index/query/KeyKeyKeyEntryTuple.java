/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

import java.io.Serializable;

/**
 * An immutable (key1, key2, key3, entry) tuple, e.g. a triple (s, p, o) with a value.
 * GWT-translatable.
 *
 * @param <K> key1 (subject) type
 * @param <L> key2 (predicate) type
 * @param <M> key3 (object) type
 * @param <E> entry type
 */
public class KeyKeyKeyEntryTuple<K, L, M, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final K key1;
	private final L key2;
	private final M key3;
	private final E entry;

	public KeyKeyKeyEntryTuple(final K key1, final L key2, final M key3, final E entry) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.entry = entry;
	}

	public K s() {
		return this.key1;
	}

	public L p() {
		return this.key2;
	}

	public M o() {
		return this.key3;
	}

	public E getEntry() {
		return this.entry;
	}

	@Override
	public String toString() {
		return "(" + this.key1 + ", " + this.key2 + ", " + this.key3 + ": " + this.entry + ")";
	}
}
