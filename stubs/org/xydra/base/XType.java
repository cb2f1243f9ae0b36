/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

/**
 * The kinds of addressable Xydra entities. GWT-translatable.
 */
public enum XType {

	XOBJECT, XFIELD

}
