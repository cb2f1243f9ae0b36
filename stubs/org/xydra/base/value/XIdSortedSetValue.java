/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A set of ids that iterates them in their natural order. GWT-translatable.
 */
public interface XIdSortedSetValue extends XIdSetValue {

}
