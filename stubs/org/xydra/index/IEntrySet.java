/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.util.Iterator;
import java.util.Set;

/**
 * A set of entries, as kept per key by the map-set indexes. GWT-translatable; the implementations
 * made by the entry-set factories are also Serializable.
 *
 * @param <E> entry type
 */
public interface IEntrySet<E> extends Iterable<E> {

	/** @return true if the entry is in this set */
	boolean contains(E entry);

	/**
	 * @param entry to add
	 * @return true if the set changed
	 */
	boolean index(E entry);

	/**
	 * @param entry to remove
	 * @return true if the entry was in the set
	 */
	boolean deIndex(E entry);

	void clear();

	boolean isEmpty();

	int size();

	/** @return a snapshot of the entries as a new, modifiable {@link Set} */
	Set<E> toSet();

	@Override
	Iterator<E> iterator();
}
