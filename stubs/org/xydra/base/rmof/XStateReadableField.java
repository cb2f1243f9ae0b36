/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.IHasXId;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.value.XValue;

/**
 * Read access to the state of a field: an id and a value (null when the field has none).
 * GWT-translatable.
 */
public interface XStateReadableField extends IHasXId {

	XAddress getAddress();

	@Override
	XId getId();

	/** @return {@link XType#XFIELD} */
	XType getType();

	/** @return the value or null */
	XValue getValue();

	/** @return true if the field has no value */
	boolean isEmpty();

}
