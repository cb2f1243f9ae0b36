/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

import java.util.Iterator;

/**
 * Lazily yields {@link #transform(Object)} of each element of a base iterator. Closing it closes
 * the base iterator if that is a {@link ClosableIterator}. GWT-translatable.
 *
 * @param <I> input element type
 * @param <O> output element type
 */
public abstract class AbstractTransformingIterator<I, O> implements ClosableIterator<O> {

	private final Iterator<? extends I> base;

	public AbstractTransformingIterator(final Iterator<? extends I> base) {
		this.base = base;
	}

	public abstract O transform(I in);

	@Override
	public boolean hasNext() {
		return this.base.hasNext();
	}

	@Override
	public O next() {
		return transform(this.base.next());
	}

	@Override
	public void close() {
		Iterators.close(this.base);
	}
}
