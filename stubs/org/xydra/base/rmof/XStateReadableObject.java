/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.IHasXId;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;

/**
 * Read access to the state of an object: a set of fields; iterates over the field ids.
 * GWT-translatable.
 */
public interface XStateReadableObject extends IHasXId, Iterable<XId> {

	XAddress getAddress();

	@Override
	XId getId();

	/** @return {@link XType#XOBJECT} */
	XType getType();

	/** @return true if the object has no fields */
	boolean isEmpty();

	boolean hasField(XId fieldId);

	/** @return the field or null */
	XStateReadableField getField(XId fieldId);

}
