/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Iterator helpers for server-side code, e.g. Velocity templates (which get this class). JVM only.
 */
public class Iterators_NoGwt {

	public static <E> List<E> toList(final Iterator<? extends E> it) {
		return Iterators.toList(it);
	}

	public static <E> Set<E> toSet(final Iterator<? extends E> it) {
		return Iterators.toSet(it);
	}
}
