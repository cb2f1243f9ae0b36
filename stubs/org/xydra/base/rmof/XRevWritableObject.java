/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

/**
 * A writable object whose revision number can be set directly (for snapshots and copies).
 * GWT-translatable.
 */
public interface XRevWritableObject extends XWritableObject {

	void setRevisionNumber(long revisionNumber);

}
