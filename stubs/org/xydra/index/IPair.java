/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

/**
 * A read-only pair. GWT-translatable.
 *
 * @param <A> type of the first component
 * @param <B> type of the second component
 */
public interface IPair<A, B> {

	A getFirst();

	B getSecond();
}
