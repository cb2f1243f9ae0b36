/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Lazily yields the elements of a base iterator that match {@link #matchesFilter(Object)}.
 * Closing it closes the base iterator if that is a {@link ClosableIterator}. GWT-translatable.
 *
 * @param <E> element type
 */
public abstract class AbstractFilteringIterator<E> implements ClosableIterator<E> {

	private final Iterator<? extends E> base;
	/** the next matching element, valid if {@link #hasNext} is set */
	private E next;
	private boolean hasNext = false;

	public AbstractFilteringIterator(final Iterator<? extends E> base) {
		this.base = base;
	}

	/** @return true if the entry should be yielded */
	protected abstract boolean matchesFilter(E entry);

	@Override
	public boolean hasNext() {
		while (!this.hasNext && this.base.hasNext()) {
			final E e = this.base.next();
			if (matchesFilter(e)) {
				this.next = e;
				this.hasNext = true;
			}
		}
		return this.hasNext;
	}

	@Override
	public E next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		final E e = this.next;
		this.next = null;
		this.hasNext = false;
		return e;
	}

	@Override
	public void close() {
		Iterators.close(this.base);
	}
}
