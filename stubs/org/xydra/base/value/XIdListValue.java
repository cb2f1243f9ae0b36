/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import org.xydra.base.XId;

/**
 * A list of ids. GWT-translatable.
 */
public interface XIdListValue extends XCollectionValue<XId> {

	/** @return the element at index */
	XId get(int index);

	/** @return a new list value with id inserted at index */
	XIdListValue add(int index, XId id);

	/** @return a new list value without the element at index */
	XIdListValue remove(int index);

}
