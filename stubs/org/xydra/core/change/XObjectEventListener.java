/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import org.xydra.base.change.XObjectEvent;

/**
 * Receives the {@link XObjectEvent}s of a model it is registered with. GWT-translatable.
 */
public interface XObjectEventListener {

	void onChangeEvent(XObjectEvent event);

}
