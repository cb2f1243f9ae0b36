/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.IHasXId;
import org.xydra.base.XAddress;
import org.xydra.base.XId;

/**
 * Read access to a model: a set of objects; iterates over the object ids. Its revision number
 * grows by one with each change (0 for a new, unchanged model). GWT-translatable.
 */
public interface XReadableModel extends IHasXId, Iterable<XId> {

	XAddress getAddress();

	@Override
	XId getId();

	/** @return the object or null */
	XReadableObject getObject(XId objectId);

	boolean hasObject(XId objectId);

	long getRevisionNumber();

	/** @return true if the model has no objects */
	boolean isEmpty();

}
