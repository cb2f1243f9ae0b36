/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

/**
 * Read access to a field of an object. GWT-translatable.
 */
public interface XReadableField extends XStateReadableField {

}
