/*
 * Callback that listeners implement to react when show-suggestion events are dispatched.
 */
package com.valtevex.common.client.view.forms.suggestion;

public interface ShowSuggestionHandler {
	void onShowSuggestion(ShowSuggestionEvent suggestionEvent);
}
