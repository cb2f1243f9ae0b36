/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import org.xydra.base.change.XTransactionEvent;

/**
 * Receives the {@link XTransactionEvent}s of a model it is registered with. GWT-translatable.
 */
public interface XTransactionEventListener {

	void onChangeEvent(XTransactionEvent event);

}
