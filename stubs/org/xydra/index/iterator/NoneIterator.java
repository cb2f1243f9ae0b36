/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

import java.util.NoSuchElementException;

/**
 * The empty iterator. GWT-translatable.
 *
 * @param <E> element type
 */
public class NoneIterator<E> implements ClosableIterator<E> {

	public static <E> NoneIterator<E> create() {
		return new NoneIterator<E>();
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public E next() {
		throw new NoSuchElementException();
	}

	@Override
	public void close() {
	}
}
