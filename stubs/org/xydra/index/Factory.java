/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

/**
 * Creates new instances, e.g. empty entry sets for an index.
 *
 * @param <T> type of the created instances
 */
public interface Factory<T> {

	T createInstance();
}
