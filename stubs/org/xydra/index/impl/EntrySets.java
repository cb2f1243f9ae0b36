/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;

/**
 * Helpers for {@link IEntrySet}s, and the entry-set implementation used by the entry-set factories.
 */
public class EntrySets {

	/**
	 * @param a may be null
	 * @param b may be null
	 * @param factory creates the result set
	 * @return a new entry set with the entries of a and b (empty if both are null)
	 */
	public static <E> IEntrySet<E> merge(final IEntrySet<E> a, final IEntrySet<E> b,
			final Factory<IEntrySet<E>> factory) {
		final IEntrySet<E> result = factory.createInstance();
		if (a != null) {
			for (final E e : a) {
				result.index(e);
			}
		}
		if (b != null) {
			for (final E e : b) {
				result.index(e);
			}
		}
		return result;
	}

	/** How the {@link Set} behind an entry set is made. */
	enum Kind {
		/** hash set */
		FAST,
		/** concurrent hash set (no null entries) */
		FAST_CONCURRENT,
		/** list-based set, for few entries */
		SMALL,
		/** copy-on-write list-based set, for few entries */
		SMALL_CONCURRENT,
		/** hash set holding its entries only weakly */
		WEAK;

		<E> Set<E> createSet() {
			switch (this) {
			case FAST:
				return new HashSet<E>();
			case FAST_CONCURRENT:
				return Collections.newSetFromMap(new ConcurrentHashMap<E, Boolean>());
			case SMALL:
				return new SmallFastListBasedSet<E>(2);
			case SMALL_CONCURRENT:
				return new CopyOnWriteArraySet<E>();
			case WEAK:
				return Collections.newSetFromMap(new WeakHashMap<E, Boolean>());
			default:
				throw new AssertionError(this);
			}
		}
	}

	/**
	 * An {@link IEntrySet} backed by a {@link Set} of the given {@link Kind}. Serialised as its kind
	 * and its entries, so that also weak sets can be stored.
	 */
	static class SetEntrySet<E> implements IEntrySet<E>, Serializable {

		private static final long serialVersionUID = 1L;

		private final Kind kind;
		private transient Set<E> set;

		SetEntrySet(final Kind kind) {
			this.kind = kind;
			this.set = kind.createSet();
		}

		@Override
		public boolean contains(final E entry) {
			return this.set.contains(entry);
		}

		@Override
		public boolean index(final E entry) {
			return this.set.add(entry);
		}

		@Override
		public boolean deIndex(final E entry) {
			return this.set.remove(entry);
		}

		@Override
		public void clear() {
			this.set.clear();
		}

		@Override
		public boolean isEmpty() {
			return this.set.isEmpty();
		}

		@Override
		public int size() {
			return this.set.size();
		}

		@Override
		public Set<E> toSet() {
			return new HashSet<E>(this.set);
		}

		@Override
		public Iterator<E> iterator() {
			return this.set.iterator();
		}

		@Override
		public String toString() {
			return this.set.toString();
		}

		private void writeObject(final ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			final Object[] entries = this.set.toArray();
			out.writeInt(entries.length);
			for (final Object e : entries) {
				out.writeObject(e);
			}
		}

		@SuppressWarnings("unchecked")
		private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			this.set = this.kind.createSet();
			final int n = in.readInt();
			for (int i = 0; i < n; i++) {
				this.set.add((E) in.readObject());
			}
		}
	}
}
