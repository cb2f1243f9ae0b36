/*
 * Widget contract for hover events: handlers register through addHoverHandler, and the widget
 * stores the last hover state fired so that repeated starts or ends are skipped.
 */
package com.valtevex.common.client.view.hover;

import com.valtevex.common.shared.util.CommonAppState;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.web.bindery.event.shared.HandlerRegistration;

public interface HasHoverHandlers extends IsWidget {
	HandlerRegistration addHoverHandler(HoverHandler handler);

	CommonAppState.Is getLastHoverFired();

	void setLastHoverFired(CommonAppState.Is is);
}
