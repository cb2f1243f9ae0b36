/*
 * Announces on the application-wide event bus that a text box's suggestions should be hidden; fire
 * creates the event and the bus calls dispatch for each handler registered under TYPE.
 */
package com.valtevex.common.client.view.forms.suggestion;

import com.valtevex.common.client.ClientApp;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.web.bindery.event.shared.Event;

/**
 * The hide suggestion event is exposed by implementations of
 * {@link HasHideSuggestionHandlers}.
 * 
 */
public class HideSuggestionEvent extends Event<HideSuggestionHandler> {
	
	public static Type<HideSuggestionHandler> TYPE = new Type<HideSuggestionHandler>();
	
	@Override
	public Type<HideSuggestionHandler> getAssociatedType() {
		return TYPE;
	}
	
	public HideSuggestionEvent(final TextBoxBase source) {
		;
	}
	
	@Override
	protected void dispatch(final HideSuggestionHandler handler) {
		handler.onHideSuggestion(this);
	}
	
	@Override
	public TextBoxBase getSource() {
		return (TextBoxBase) super.getSource();
	}
	
	public static void fire(final TextBoxBase source) {
		// The bus attaches source to the event here, so getSource returns that text box.
		ClientApp.getEventBus().fireEventFromSource(new HideSuggestionEvent(source), source);
	}
	
}
