/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

/**
 * A field was added to or removed from an object (target: the object, changed entity: the field).
 * GWT-translatable.
 */
public interface XObjectEvent extends XAtomicEvent {

}
