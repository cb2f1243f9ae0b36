/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.XId;

/**
 * A writable model whose revision numbers (and those of its objects) can be set directly; used for
 * model states and snapshots. GWT-translatable.
 */
public interface XRevWritableModel extends XWritableModel {

	@Override
	XRevWritableObject createObject(XId objectId);

	@Override
	XRevWritableObject getObject(XId objectId);

	void setRevisionNumber(long revisionNumber);

}
