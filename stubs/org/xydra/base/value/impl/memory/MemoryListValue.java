/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.value.XCollectionValue;

/**
 * Base of the immutable list values: changes return new values. Equal to a list value of the same
 * type with equal elements in the same order. GWT-translatable.
 */
public abstract class MemoryListValue<E> implements XCollectionValue<E> {

	private static final long serialVersionUID = 1L;

	/** never changed after construction */
	protected ArrayList<E> list;

	/** deserialisation */
	protected MemoryListValue() {
	}

	protected MemoryListValue(final Collection<? extends E> elements) {
		this.list = new ArrayList<E>(elements);
	}

	public E get(final int index) {
		return this.list.get(index);
	}

	@Override
	public int size() {
		return this.list.size();
	}

	@Override
	public Iterator<E> iterator() {
		return Collections.unmodifiableList(this.list).iterator();
	}

	/** @return a copy of the elements with e inserted at index */
	protected List<E> inserted(final int index, final E e) {
		final List<E> copy = new ArrayList<E>(this.list);
		copy.add(index, e);
		return copy;
	}

	/** @return a copy of the elements without the one at index */
	protected List<E> removed(final int index) {
		final List<E> copy = new ArrayList<E>(this.list);
		copy.remove(index);
		return copy;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MemoryListValue && ((MemoryListValue<?>) obj).getType() == getType()
				&& this.list.equals(((MemoryListValue<?>) obj).list);
	}

	@Override
	public int hashCode() {
		return this.list.hashCode();
	}

	/** @return e.g. "[a, b]" */
	@Override
	public String toString() {
		return this.list.toString();
	}

}
