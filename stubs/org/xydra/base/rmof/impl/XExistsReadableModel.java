/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof.impl;

import org.xydra.base.rmof.XReadableModel;

/**
 * A readable model state (as stored in snapshots). GWT-translatable.
 */
public interface XExistsReadableModel extends XReadableModel {

}
