/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

/**
 * A function from I to O. GWT-translatable.
 *
 * @param <I> input type
 * @param <O> output type
 */
public interface ITransformer<I, O> {

	O transform(I in);
}
