/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

/**
 * Something with a human-readable label. GWT-translatable.
 */
public interface IHasLabel {

	String getLabel();

}
