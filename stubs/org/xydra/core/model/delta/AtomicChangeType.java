/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.delta;

/**
 * Kinds of atomic changes of an entity or value. GWT-translatable.
 */
public enum AtomicChangeType {

	Add, Change, Remove

}
