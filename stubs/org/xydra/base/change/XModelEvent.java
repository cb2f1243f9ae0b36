/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

/**
 * An object was added to or removed from a model (target: the model, changed entity: the object).
 * GWT-translatable.
 */
public interface XModelEvent extends XAtomicEvent {

}
