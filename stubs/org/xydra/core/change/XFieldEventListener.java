/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import org.xydra.base.change.XFieldEvent;

/**
 * Receives the {@link XFieldEvent}s of a model it is registered with. GWT-translatable.
 */
public interface XFieldEventListener {

	void onChangeEvent(XFieldEvent event);

}
