/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.XId;

/**
 * Read access to an object of a model, with its revision (the model revision of its last
 * change). GWT-translatable.
 */
public interface XReadableObject extends XStateReadableObject {

	@Override
	XReadableField getField(XId fieldId);

	long getRevisionNumber();

}
