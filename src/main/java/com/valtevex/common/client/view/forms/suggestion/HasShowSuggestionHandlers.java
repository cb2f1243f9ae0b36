package com.valtevex.common.client.view.forms.suggestion;

import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * {@link HasShowSuggestionHandlers} declares that a {@link Widget} fires
 * show suggestion events which can be handled.
 */
public interface HasShowSuggestionHandlers {
	/**
	 * Adds a {@link ShowSuggestionEvent} handler.
	 * 
	 * @param handler the handler for {@link ShowSuggestionEvent}s.
	 * @return the {@link HandlerRegistration} used to remove this handler
	 */
	HandlerRegistration addShowSuggestionHandler(ShowSuggestionHandler handler);
}
