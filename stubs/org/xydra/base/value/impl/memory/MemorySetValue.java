/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xydra.base.value.XCollectionValue;
import org.xydra.base.value.XSetDiffable;

/**
 * Base of the immutable set values: changes return new values. Plain sets keep insertion order,
 * sorted ones their own order. Equal to a set value of the same type with the same elements.
 * GWT-translatable.
 */
public abstract class MemorySetValue<E> implements XCollectionValue<E> {

	private static final long serialVersionUID = 1L;

	/** A difference between two sets, filled by adding to its public sets */
	public static class SetDiff<E> implements XSetDiffable.XSetDiff<E> {

		public Set<E> added = new HashSet<E>();

		public Set<E> removed = new HashSet<E>();

		@Override
		public Set<E> getAdded() {
			return this.added;
		}

		@Override
		public Set<E> getRemoved() {
			return this.removed;
		}

	}

	/** never changed after construction */
	protected Set<E> set;

	/** deserialisation */
	protected MemorySetValue() {
	}

	/** @param set is kept, not copied */
	protected MemorySetValue(final Set<E> set) {
		this.set = set;
	}

	/** @return a new empty set of the kind this value keeps its elements in */
	protected abstract Set<E> createSet();

	public boolean contains(final E e) {
		return this.set.contains(e);
	}

	@Override
	public int size() {
		return this.set.size();
	}

	@Override
	public Iterator<E> iterator() {
		return Collections.unmodifiableSet(this.set).iterator();
	}

	/** @return the elements as a new mutable set, in iteration order */
	public Set<E> toSet() {
		return new LinkedHashSet<E>(this.set);
	}

	/** @return a copy of the elements with e */
	protected Set<E> with(final E e) {
		final Set<E> copy = createSet();
		copy.addAll(this.set);
		copy.add(e);
		return copy;
	}

	/** @return a copy of the elements without e */
	protected Set<E> without(final E e) {
		final Set<E> copy = createSet();
		copy.addAll(this.set);
		copy.remove(e);
		return copy;
	}

	/** @return added: the elements only in other; removed: the elements only in this set */
	protected SetDiff<E> diff(final Set<E> other) {
		final SetDiff<E> diff = new SetDiff<E>();
		for (final E e : other) {
			if (!this.set.contains(e)) {
				diff.added.add(e);
			}
		}
		for (final E e : this.set) {
			if (!other.contains(e)) {
				diff.removed.add(e);
			}
		}
		return diff;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MemorySetValue && ((MemorySetValue<?>) obj).getType() == getType()
				&& this.set.equals(((MemorySetValue<?>) obj).set);
	}

	@Override
	public int hashCode() {
		return this.set.hashCode();
	}

	/** @return e.g. "[a, b]" */
	@Override
	public String toString() {
		return this.set.toString();
	}

}
