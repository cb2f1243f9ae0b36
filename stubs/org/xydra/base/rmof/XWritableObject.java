/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.XId;

/**
 * A readable object whose fields can be created, changed and removed. GWT-translatable.
 */
public interface XWritableObject extends XReadableObject, XStateWritableObject {

	@Override
	XWritableField createField(XId fieldId);

	@Override
	XWritableField getField(XId fieldId);

}
