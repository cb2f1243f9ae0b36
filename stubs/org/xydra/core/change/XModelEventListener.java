/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import org.xydra.base.change.XModelEvent;

/**
 * Receives the {@link XModelEvent}s of a model it is registered with. GWT-translatable.
 */
public interface XModelEventListener {

	void onChangeEvent(XModelEvent event);

}
