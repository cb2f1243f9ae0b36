package com.valtevex.common.client.view.forms.suggestion;

import com.valtevex.common.client.view.forms.suggestion.impl.SuggestionManager;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.Collection;

/**
 * The display of suggested values (rendering and maybe more). Decide if the clicked
 * suggested value shall be replaced in the textbox (resulting in the suggested
 * value as the overall content of - and the value of - the field) or if the
 * suggested value shall be - only - inserted at the current cursor position.
 * 
 * This display will display the popup and has to keep the suggestions
 * highlighted / scrolled, if arrow up/down or touch are used. To send the
 * result of a valid selection back to a listener, use the given
 * SuggestionCallback,
 */
public interface ISuggestionDisplay {
	
	/**
	 * The suggestion currently highlighted, as moved by moveSelectionUp and moveSelectionDown.
	 */
	SuggestOracle.Suggestion getCurrentSelection();
	
	/**
	 * Close the suggestion popup.
	 */
	void hideSuggestions();
	
	void moveSelectionDown();
	
	void moveSelectionUp();
	
	/**
	 * Show the suggestion display inside the scrolling view.
	 * 
	 * @param suggestionManager the client to control this display
	 * @param suggestionsToShow the suggestions
	 * @param selectFirstEntry initially select the first entry right now?
	 * @param callback accept/reject suggestions
	 * @param replaceText true if suggestion text replaces existing text, false if
	 *            suggestion text is inserted
	 * @param limit how many suggestions to show
	 */
	void showSuggestions(SuggestionManager suggestionManager,
			Collection<? extends SuggestOracle.Suggestion> suggestionsToShow, boolean selectFirstEntry,
			SuggestionManager.SuggestionCallback callback, boolean replaceText, int limit);
	
}
