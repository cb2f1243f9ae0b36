/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof.impl;

import org.xydra.base.rmof.XRevWritableModel;

/**
 * A model state with settable revisions, as held by a live model and stored in snapshots.
 * GWT-translatable.
 */
public interface XExistsRevWritableModel extends XExistsReadableModel, XRevWritableModel {

}
