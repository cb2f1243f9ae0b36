/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

/**
 * One change of a model, object or field; see {@link XModelEvent}, {@link XObjectEvent},
 * {@link XFieldEvent}. GWT-translatable.
 */
public interface XAtomicEvent extends XEvent {

}
