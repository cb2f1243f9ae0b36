/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

import java.util.Iterator;

/**
 * An {@link Iterator} that should be closed when the caller stops using it before it is exhausted.
 * GWT-translatable.
 *
 * @param <E> element type
 */
public interface ClosableIterator<E> extends Iterator<E> {

	/** Releases the resources of this iterator and of the iterators it reads from. */
	void close();
}
