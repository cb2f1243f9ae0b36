/*
 * Combines both callbacks so one listener can receive show and hide suggestion events.
 */
package com.valtevex.common.client.view.forms.suggestion;

public interface ShowHideSuggestionHandler extends ShowSuggestionHandler, HideSuggestionHandler {
	
}
