package com.valtevex.common.client.view.forms.suggestion;

import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * {@link HasHideSuggestionHandlers} declares that a {@link Widget} fires
 * hide suggestion events which can be handled.
 */
public interface HasHideSuggestionHandlers {
	/**
	 * Adds a {@link HideSuggestionEvent} handler.
	 * 
	 * @param handler the handler for {@link HideSuggestionEvent}s.
	 * @return the {@link HandlerRegistration} used to remove this handler
	 */
	HandlerRegistration addHideSuggestionHandler(HideSuggestionHandler handler);
}
