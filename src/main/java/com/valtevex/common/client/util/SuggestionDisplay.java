/*
 * Shows suggestions from a SuggestionManager in a SelectableDropDown placed below the manager's
 * text box, and reports the item the user selects back to that manager as an activated suggestion.
 * Each suggestion is wrapped in a Selectable so the dropdown can render it. Showing, navigating
 * and reading the selection all do nothing while the widget is disabled, and it starts disabled,
 * so setEnabled(true) must be called before anything appears. Hiding is not gated. The manager
 * used by the selection handler is the one stored by the latest showSuggestions call.
 */
package com.valtevex.common.client.util;

import com.valtevex.common.client.view.forms.suggestion.ISuggestionDisplay;
import com.valtevex.common.client.view.forms.suggestion.impl.SuggestionManager;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SuggestionDisplay extends Composite implements ISuggestionDisplay {

	/**
	 * Adapter that lets the dropdown render one suggestion, using its display string as the item's
	 * HTML display string.
	 */
	class Selectable implements SelectableDropDown.SelectableObject {

		final SuggestOracle.Suggestion suggestion;

		public Selectable(SuggestOracle.Suggestion suggestion) {
			this.suggestion = suggestion;
		}

		@Override
		public String getHtmlDisplayString() {
			return this.suggestion.getDisplayString();
		}

	}

	private final SelectableDropDown<Selectable> dropdown = new SelectableDropDown<Selectable>();

	private SuggestionManager suggestionManager;

	/**
	 * Starts false, so nothing is shown or navigated until setEnabled(true) is called.
	 */
	private boolean enabled;

	public SuggestionDisplay() {
		initWidget(this.dropdown);
		this.dropdown.addSelectionHandler(new SelectionHandler<Selectable>() {
			@Override
			public void onSelection(SelectionEvent<Selectable> event) {
				// Passes the chosen item's underlying suggestion to the manager saved by the most
				// recent showSuggestions call.
				SuggestionDisplay.this.suggestionManager.fireSuggestionActivated(event.getSelectedItem().suggestion);
			}
		});
	}

	@Override
	public SuggestOracle.Suggestion getCurrentSelection() {
		// While disabled this reports no selection, even if the dropdown still holds one.
		if(!this.enabled) {
			return null;
		}
		Selectable s = this.dropdown.getCurrentSelection();
		return s == null ? null : s.suggestion;
	}

	@Override
	public void hideSuggestions() {
		// Not gated by the enabled flag, so a list can still be closed after the widget is
		// disabled.
		this.dropdown.hide();
	}

	@Override
	public void moveSelectionDown() {
		if(!this.enabled) {
			return;
		}
		this.dropdown.moveSelectionDown();
	}

	@Override
	public void moveSelectionUp() {
		if(!this.enabled) {
			return;
		}
		this.dropdown.moveSelectionUp();
	}

	@Override
	public void showSuggestions(SuggestionManager suggestionManager,
	        Collection<? extends SuggestOracle.Suggestion> suggestions, boolean isAutoSelectEnabled,
	        SuggestionManager.SuggestionCallback callback, boolean replaceText, int limit) {
		
		if (!this.enabled) {
			return;
		}
		
		this.suggestionManager = suggestionManager;
		
		List<Selectable> items = new ArrayList<Selectable>();
		// Suggestions are wrapped in iteration order, so dropdown positions follow the
		// collection's order.
		for(SuggestOracle.Suggestion sugg : suggestions) {
			items.add(new Selectable(sugg));
		}

		this.dropdown.positionBelow(suggestionManager.getTextBoxBase());
		// With auto-select on, index 0 is passed so the first item starts selected; otherwise -1
		// is passed.
		this.dropdown.show(items, isAutoSelectEnabled ? 0 : -1);
	}

	public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
    }

}
