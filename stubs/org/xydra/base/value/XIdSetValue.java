/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import java.util.Set;

import org.xydra.base.XId;

/**
 * A set of ids. GWT-translatable.
 */
public interface XIdSetValue extends XCollectionValue<XId>, XSetDiffable {

	boolean contains(XId id);

	/** @return a new set value that also contains id */
	XIdSetValue add(XId id);

	/** @return a new set value without id */
	XIdSetValue remove(XId id);

	/**
	 * @param other
	 * @return what to add to and remove from this set to get other
	 */
	XSetDiffable.XSetDiff<XId> computeDiff(XIdSetValue other);

	/** @return the elements as a new mutable set (in iteration order) */
	Set<XId> toSet();

}
