/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.XId;

/**
 * An object whose fields can be created and removed. GWT-translatable.
 */
public interface XStateWritableObject extends XStateReadableObject {

	/** @return the existing field with that id, or a new one without value */
	XStateWritableField createField(XId fieldId);

	/** @return true if there was such a field */
	boolean removeField(XId fieldId);

	@Override
	XStateWritableField getField(XId fieldId);

}
