/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

import java.io.Serializable;

/**
 * An immutable (key1, key2, entry) tuple, used as triple (s, p, o). Equal to every {@link ITriple}
 * with equal components; the static {@link #hashCode(Object, Object, Object)} and
 * {@link #equals(Object, Object, Object, Object, Object, Object)} let other triple classes share
 * that contract. GWT-translatable.
 *
 * @param <K> key1 (subject) type
 * @param <L> key2 (predicate) type
 * @param <E> entry (object) type
 */
public class KeyKeyEntryTuple<K, L, E> implements ITriple<K, L, E>, Serializable {

	private static final long serialVersionUID = 1L;

	/** @return the hash code of a triple with the given components (null allowed) */
	public static int hashCode(final Object a, final Object b, final Object c) {
		return ((a == null ? 0 : a.hashCode()) * 31 + (b == null ? 0 : b.hashCode())) * 31
				+ (c == null ? 0 : c.hashCode());
	}

	/** @return true if a1 equals a2, b1 equals b2 and c1 equals c2 (null equals null) */
	public static boolean equals(final Object a1, final Object a2, final Object b1, final Object b2,
			final Object c1, final Object c2) {
		return eq(a1, a2) && eq(b1, b2) && eq(c1, c2);
	}

	private static boolean eq(final Object x, final Object y) {
		return x == null ? y == null : x.equals(y);
	}

	private final K key1;
	private final L key2;
	private final E entry;

	public KeyKeyEntryTuple(final K key1, final L key2, final E entry) {
		this.key1 = key1;
		this.key2 = key2;
		this.entry = entry;
	}

	@Override
	public K getKey1() {
		return this.key1;
	}

	@Override
	public L getKey2() {
		return this.key2;
	}

	@Override
	public E getEntry() {
		return this.entry;
	}

	@Override
	public K s() {
		return this.key1;
	}

	@Override
	public L p() {
		return this.key2;
	}

	@Override
	public E o() {
		return this.entry;
	}

	@Override
	public int hashCode() {
		return hashCode(this.key1, this.key2, this.entry);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof ITriple)) {
			return false;
		}
		final ITriple<?, ?, ?> o = (ITriple<?, ?, ?>) obj;
		return equals(this.key1, o.s(), this.key2, o.p(), this.entry, o.o());
	}

	@Override
	public String toString() {
		return "(" + this.key1 + ", " + this.key2 + ", " + this.entry + ")";
	}
}
