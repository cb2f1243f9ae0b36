/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

import java.util.Iterator;

/**
 * Lazily yields the result of an {@link ITransformer} for each element of a base iterator.
 * GWT-translatable.
 *
 * @param <I> input element type
 * @param <O> output element type
 */
public class TransformingIterator<I, O> extends AbstractTransformingIterator<I, O> {

	private final ITransformer<? super I, ? extends O> transformer;

	public TransformingIterator(final Iterator<? extends I> base,
			final ITransformer<? super I, ? extends O> transformer) {
		super(base);
		this.transformer = transformer;
	}

	@Override
	public O transform(final I in) {
		return this.transformer.transform(in);
	}
}
