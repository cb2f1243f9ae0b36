/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Set and list helpers. GWT-translatable.
 */
public class CollectionUtils {

	/** @return true if both sets have the same elements */
	public static <T> boolean equalSets(final Set<? extends T> a, final Set<? extends T> b) {
		return a.size() == b.size() && a.containsAll(b);
	}

	/** @return a new set with the elements that are in both a and b */
	public static <T> Set<T> intersect(final Set<T> a, final Set<T> b) {
		final Set<T> small = a.size() <= b.size() ? a : b;
		final Set<T> large = small == a ? b : a;
		final Set<T> result = new HashSet<T>();
		for (final T t : small) {
			if (large.contains(t)) {
				result.add(t);
			}
		}
		return result;
	}

	/** @return a new list with the elements in their natural order */
	public static <T extends Comparable<? super T>> List<T> toSortedList(final Collection<T> c) {
		final List<T> list = new ArrayList<T>(c);
		Collections.sort(list);
		return list;
	}

	/** @return a new list with the elements in the order of the comparator */
	public static <T> List<T> toSortedList(final Collection<T> c, final Comparator<? super T> comparator) {
		final List<T> list = new ArrayList<T>(c);
		Collections.sort(list, comparator);
		return list;
	}
}
