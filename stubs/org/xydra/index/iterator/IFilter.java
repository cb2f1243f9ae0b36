/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

/**
 * A predicate on entries. GWT-translatable.
 *
 * @param <E> entry type
 */
public interface IFilter<E> {

	/** @return true if the entry passes the filter */
	boolean matches(E entry);
}
