/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

/**
 * A condition on one component of a tuple in an index query. GWT-translatable.
 *
 * @param <E> entry type
 */
public interface Constraint<E> {

	/** @return true if this constraint matches every value */
	boolean isStar();

	/** @return true if this constraint matches exactly one value, {@link #getExpected()} */
	boolean isExact();

	/** @return the expected value of an exact constraint (or the fragment of a partial one), null for a star */
	E getExpected();

	/** @return true if the element satisfies this constraint */
	boolean matches(E element);
}
