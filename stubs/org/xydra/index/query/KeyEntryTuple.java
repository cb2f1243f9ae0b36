/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

import java.io.Serializable;

import org.xydra.index.IPair;

/**
 * An immutable (key, entry) tuple with value equality. GWT-translatable.
 *
 * @param <K> key type
 * @param <E> entry type
 */
public class KeyEntryTuple<K, E> implements IPair<K, E>, Serializable {

	private static final long serialVersionUID = 1L;

	private final K key;
	private final E entry;

	public KeyEntryTuple(final K key, final E entry) {
		this.key = key;
		this.entry = entry;
	}

	public K getKey() {
		return this.key;
	}

	public E getEntry() {
		return this.entry;
	}

	/** @return the key */
	@Override
	public K getFirst() {
		return this.key;
	}

	/** @return the entry */
	@Override
	public E getSecond() {
		return this.entry;
	}

	@Override
	public int hashCode() {
		return (this.key == null ? 0 : this.key.hashCode()) * 31
				+ (this.entry == null ? 0 : this.entry.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof KeyEntryTuple)) {
			return false;
		}
		final KeyEntryTuple<?, ?> o = (KeyEntryTuple<?, ?>) obj;
		return KeyKeyEntryTuple.equals(this.key, o.key, this.entry, o.entry, null, null);
	}

	@Override
	public String toString() {
		return "(" + this.key + ", " + this.entry + ")";
	}
}
