/*
 * Callback that listeners implement to react when hide-suggestion events are dispatched.
 */
package com.valtevex.common.client.view.forms.suggestion;

public interface HideSuggestionHandler {
	void onHideSuggestion(HideSuggestionEvent suggestionEvent);
}
