/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

/**
 * An index that can be emptied and asked whether it is empty.
 */
public interface IIndex {

	/** Removes all content. */
	void clear();

	/**
	 * @return true if the index holds nothing
	 */
	boolean isEmpty();

}
