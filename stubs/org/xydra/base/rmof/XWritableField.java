/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

/**
 * A readable field whose value can be set. GWT-translatable.
 */
public interface XWritableField extends XReadableField, XStateWritableField {

}
