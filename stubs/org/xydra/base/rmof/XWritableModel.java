/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.XId;

/**
 * A readable model whose objects can be created and removed. GWT-translatable.
 */
public interface XWritableModel extends XReadableModel {

	/** @return the existing object with that id, or a new empty one */
	XWritableObject createObject(XId objectId);

	@Override
	XWritableObject getObject(XId objectId);

	/** @return true if there was such an object */
	boolean removeObject(XId objectId);

}
