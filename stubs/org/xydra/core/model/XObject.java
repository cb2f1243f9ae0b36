/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XValue;

/**
 * An object of a live model; changes execute commands on the model.
 */
public interface XObject extends XWritableObject {

	@Override
	XField createField(XId fieldId);

	@Override
	XField getField(XId fieldId);

	/** @return the value of the field, null if there is no such field or it has no value */
	XValue getFieldValue(XId fieldId);

}
