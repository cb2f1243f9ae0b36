/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model;

import org.xydra.base.rmof.XWritableField;

/**
 * A field of a live model; setting its value executes a command on the model.
 */
public interface XField extends XWritableField {

}
