/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import java.util.Set;

/**
 * A set value that can compute its difference to another one. GWT-translatable.
 */
public interface XSetDiffable {

	/** The difference between two sets */
	interface XSetDiff<E> {

		/** @return the elements only in the second set */
		Set<E> getAdded();

		/** @return the elements only in the first set */
		Set<E> getRemoved();

	}

}
