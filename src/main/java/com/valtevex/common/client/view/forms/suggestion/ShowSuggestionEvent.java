/*
 * Announces on the application-wide event bus that a text box's suggestions should be shown; fire
 * creates the event and the bus calls dispatch for each handler registered under TYPE.
 */
package com.valtevex.common.client.view.forms.suggestion;

import com.valtevex.common.client.ClientApp;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.web.bindery.event.shared.Event;

/**
 * The show suggestion event is exposed by implementations of
 * {@link HasShowSuggestionHandlers}.
 * 
 */
public class ShowSuggestionEvent extends Event<ShowSuggestionHandler> {
	
	public static Type<ShowSuggestionHandler> TYPE = new Type<ShowSuggestionHandler>();
	
	@Override
	public Type<ShowSuggestionHandler> getAssociatedType() {
		return TYPE;
	}
	
	public ShowSuggestionEvent(final TextBoxBase source) {
		;
	}
	
	@Override
	protected void dispatch(final ShowSuggestionHandler handler) {
		handler.onShowSuggestion(this);
	}
	
	@Override
	public TextBoxBase getSource() {
		return (TextBoxBase) super.getSource();
	}
	
	public static void fire(final TextBoxBase source) {
		// The bus attaches source to the event here, so getSource returns that text box.
		ClientApp.getEventBus().fireEventFromSource(new ShowSuggestionEvent(source), source);
	}
	
}
