package com.valtevex.common.client.view.forms.suggestion.impl;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.util.SuggestionDisplay;
import com.valtevex.common.client.view.forms.impl.IKeyboardAndValueEventHandler;
import com.valtevex.common.client.view.forms.suggestion.HasHideSuggestionHandlers;
import com.valtevex.common.client.view.forms.suggestion.HasShowSuggestionHandlers;
import com.valtevex.common.client.view.forms.suggestion.HideSuggestionEvent;
import com.valtevex.common.client.view.forms.suggestion.HideSuggestionHandler;
import com.valtevex.common.client.view.forms.suggestion.ISuggestionDisplay;
import com.valtevex.common.client.view.forms.suggestion.ShowSuggestionEvent;
import com.valtevex.common.client.view.forms.suggestion.ShowSuggestionHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.SuggestOracle.Callback;
import com.google.gwt.user.client.ui.SuggestOracle.Request;
import com.google.gwt.user.client.ui.SuggestOracle.Response;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;
import com.google.gwt.user.client.ui.TextBoxBase;

import org.xydra.annotations.LicenseApache;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/*
 * Adapted from GWT's SuggestBox, with added HasShowSuggestionHandlers and HasHideSuggestionHandlers.
 */
@LicenseApache(project = "SuggestBox", copyright = "Copyright 2009 Google Inc.")
public class SuggestionManager implements HasSelectionHandlers<Suggestion>, HasEnabled,
		HasShowSuggestionHandlers, HasHideSuggestionHandlers, IKeyboardAndValueEventHandler {
	
	private static Logger log = LoggerFactory.getLogger(SuggestionManager.class);
	
	/**
	 * The callback used when a suggestion has been selected.
	 */
	public static interface SuggestionCallback {
		void onSuggestionSelected(Suggestion suggestion);
	}
	
	/*
	 * Callback function that simply delegates suggestions to the display.
	 */
	private final Callback callback = new Callback() {
		public void onSuggestionsReady(Request req, Response resp) {
			// Results that arrive after the manager was disabled are dropped. The oracle is still
			// queried while disabled.
			if (!isEnabled()) {
				// No need to display suggestions if disabled
				return;
			}
			
			// The show event fires only for a non-empty result, but the display is still called
			// with an empty list and decides what to show.
			if (resp.getSuggestions().size() > 0) {
				ShowSuggestionEvent.fire(getTextBoxBase());
			}
			// The display's replace mode and show limit: a chosen suggestion replaces the whole text
			// (setNewSelection), and the limit is the one the request carried.
			display.showSuggestions(SuggestionManager.this, resp.getSuggestions(), isAutoSelectEnabled(), suggestionCallback,
					true, limit);
		}
		
	};
	
	/*
	 * Callback function that fills in the selected suggestion and closes the popup.
	 */
	private final SuggestionCallback suggestionCallback = new SuggestionCallback() {
		public void onSuggestionSelected(Suggestion suggestion) {
			setNewSelection(suggestion);
		}
	};
	
	/**
	 * Only gates whether oracle results are shown. Queries and key handling ignore it.
	 */
	private boolean enabled = true;
	private HandlerManager handlerManager;
	
	/**
	 * Passed into every Request and to the display, so a change applies from the next query on.
	 */
	private int limit = 20;
	/**
	 * Handed to the display each time suggestions are shown.
	 */
	private boolean selectsFirstItem = true;
	
	/**
	 * The oracle used to gather suggestions.
	 */
	private final SuggestOracle oracle;
	
	/*
	 * The suggestion currently chosen by the user, or just typed in.
	 */
	private String currentText;
	
	/**
	 * The suggestion display used to show suggestions.
	 */
	private final ISuggestionDisplay display;
	
	/**
	 * The text box that this widget is attached to.
	 */
	private final TextBoxBase textboxbase;
	
	/**
	 * @param oracle
	 * @param textBoxBase
	 * @param suggestionDisplay
	 */
	public SuggestionManager(SuggestOracle oracle, TextBoxBase textBoxBase, SuggestionDisplay suggestionDisplay) {
		this.oracle = oracle;
		this.display = suggestionDisplay;
		this.textboxbase = textBoxBase;
	}
	
	public int getLimit() {
		return limit;
	}
	
	/**
	 * Gets the {@link SuggestOracle} used to get suggestions.
	 * 
	 * @return the oracle
	 */
	public SuggestOracle getSuggestOracle() {
		return oracle;
	}
	
	/**
	 * Gets whether the first suggestion is automatically selected.
	 * 
	 * @return <code>true</code> if auto-select is enabled
	 */
	public boolean isAutoSelectEnabled() {
		return selectsFirstItem;
	}
	
	/**
	 * Sets whether the first suggestion is automatically selected once suggestions are shown.
	 * 
	 * @param selectsFirstItem whether to select the first item automatically
	 */
	public void setAutoSelectEnabled(boolean selectsFirstItem) {
		this.selectsFirstItem = selectsFirstItem;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Shows any relevant suggestions based on the given query.
	 * 
	 * @param query the query string
	 */
	public void showSuggestions(String query) {
		log.trace("Show suggestions for '" + query + "'");
		assert oracle != null;
		// An empty query asks for default suggestions with a null query string, not a search for
		// "".
		if (query.length() == 0) {
			oracle.requestDefaultSuggestions(new Request(null, limit), callback);
		} else {
			oracle.requestSuggestions(new Request(query, limit), callback);
		}
	}
	
	private void fireSuggestionEvent(Suggestion selectedSuggestion) {
		SelectionEvent.fire(this, selectedSuggestion);
	}
	
	/*
	 * Calls into the SuggestOracle for suggestions if the text has changed.
	 */
	private void refreshSuggestions(String text) {
		// currentText starts as null, so the first value always queries the oracle. A null text
		// here would throw.
		if (text.equals(currentText)) {
			return;
		}
		currentText = text;
		showSuggestions(text);
	}
	
	/**
	 * Fills in the text box with the given suggestion and hides the current menu.
	 * 
	 * @param curSuggestion the suggestion to accept
	 */
	private void setNewSelection(Suggestion curSuggestion) {
		assert curSuggestion != null : "suggestion cannot be null";
		
		// currentText is set before setText, so a later value change carrying the replacement text
		// does not trigger a new oracle request.
		currentText = curSuggestion.getReplacementString();
		textboxbase.setText(currentText);
		hideSuggestions();
		// Fired last, so selection handlers see the final text and a hidden popup.
		fireSuggestionEvent(curSuggestion);
	}
	
	/**
	 * Only handlers added through addSelectionHandler receive events fired here. Show and hide
	 * handlers are registered on the app event bus.
	 */
	public void fireEvent(GwtEvent<?> event) {
		ensureHandlers().fireEvent(event);
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public HandlerRegistration addSelectionHandler(SelectionHandler<Suggestion> handler) {
		return ensureHandlers().addHandler(SelectionEvent.getType(), handler);
	}
	
	protected HandlerManager createHandlerManager() {
		return new HandlerManager(this);
	}
	
	HandlerManager ensureHandlers() {
		// Created lazily on first registration or fire.
		return handlerManager == null ? handlerManager = createHandlerManager() : handlerManager;
	}
	
	public TextBoxBase getTextBoxBase() {
		return textboxbase;
	}
	
	/**
	 * Unlike setNewSelection, this neither updates currentText nor fires a SelectionEvent, so
	 * typing the same text again still queries the oracle.
	 */
	public void fireSuggestionActivated(Suggestion s) {
		hideSuggestions();
		textboxbase.setText(s.getReplacementString());
	}
	
	public com.google.web.bindery.event.shared.HandlerRegistration addShowSuggestionHandler(ShowSuggestionHandler handler) {
		// Registered with the text box as source, which is the source the show and hide events are
		// fired with.
		return ClientApp.getEventBus().addHandlerToSource(ShowSuggestionEvent.TYPE, getTextBoxBase(), handler);
	}
	
	public com.google.web.bindery.event.shared.HandlerRegistration addHideSuggestionHandler(HideSuggestionHandler handler) {
		return ClientApp.getEventBus().addHandlerToSource(HideSuggestionEvent.TYPE, getTextBoxBase(), handler);
	}
	
	@Override
	public void onBrowserEvent(Event event) {
		switch (event.getTypeInt()) {
		case Event.ONKEYDOWN:
			switch (event.getKeyCode()) {
			case KeyCodes.KEY_DOWN:
				display.moveSelectionDown();
				break;
			case KeyCodes.KEY_UP:
				display.moveSelectionUp();
				break;
			// Enter and Tab both accept the highlighted suggestion. With none highlighted they
			// only close the popup.
			case KeyCodes.KEY_ENTER:
			case KeyCodes.KEY_TAB:
				Suggestion suggestion = display.getCurrentSelection();
				// no selection
				if (suggestion == null) {
					hideSuggestions();
					break;
				} else {
					setNewSelection(suggestion);
					break;
				}
			default:
				break;
			}
			break;
		case Event.ONFOCUS:
			break;
		// A mouse press on the popup blurs the text box before the click lands. Hiding 150 ms
		// later lets that click select first. The timer is never cancelled, so the popup hides
		// even if focus returns.
		case Event.ONBLUR:
			if (event.getTypeInt() == Event.ONBLUR) {
				// hide with a delay
				new Timer() {
					@Override
					public void run() {
						hideSuggestions();
					}
				}.schedule(150);
			}
		}
	}
	
	/**
	 * The hide event fires on every call, even when no popup was showing.
	 */
	private void hideSuggestions() {
		HideSuggestionEvent.fire(textboxbase);
		display.hideSuggestions();
	}
	
	public void onValueChange(ValueChangeEvent<String> event) {
		refreshSuggestions(event.getValue());
	}
	
	/**
	 * currentText is kept, so the same text typed again is not re-queried.
	 */
	public void reset() {
		hideSuggestions();
	};
	
}
