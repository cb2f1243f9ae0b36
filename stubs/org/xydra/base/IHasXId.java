/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

/**
 * Something identified by an {@link XId}. GWT-translatable.
 */
public interface IHasXId {

	XId getId();

}
