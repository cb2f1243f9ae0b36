/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

import java.io.Serializable;

import org.xydra.index.IPair;

/**
 * An immutable pair with value equality. GWT-translatable.
 *
 * @param <A> type of the first component
 * @param <B> type of the second component
 */
public class Pair<A, B> implements IPair<A, B>, Serializable {

	private static final long serialVersionUID = 1L;

	public static <A, B> Pair<A, B> create(final A first, final B second) {
		return new Pair<A, B>(first, second);
	}

	private final A first;
	private final B second;

	public Pair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public A getFirst() {
		return this.first;
	}

	@Override
	public B getSecond() {
		return this.second;
	}

	@Override
	public int hashCode() {
		return (this.first == null ? 0 : this.first.hashCode()) * 31
				+ (this.second == null ? 0 : this.second.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		final Pair<?, ?> o = (Pair<?, ?>) obj;
		return KeyKeyEntryTuple.equals(this.first, o.first, this.second, o.second, null, null);
	}

	@Override
	public String toString() {
		return "(" + this.first + ", " + this.second + ")";
	}
}
