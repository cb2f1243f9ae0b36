/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.index;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * A unique index from values (keys) to ids. GWT-translatable.
 */
public interface IBasicUniqueObjectIndex {

	/** @return the previous id of that key, or null */
	XId index(XValue key, XId value);

	/** @return the removed id of that key, or null */
	XId deindex(XValue key);

	/** @return the id of that key, or null */
	XId lookupID(XValue key);

	boolean contains(XValue key);

}
