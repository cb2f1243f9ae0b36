package com.valtevex.common.client.view.forms.utils;

import com.google.web.bindery.event.shared.Event;

/**
 * A GWT {@link Event} that knows which {@link com.google.gwt.user.client.Event Browser event} was its cause.<br/>
 * 
 * 
 * @see ValueChangeEvent
 * @see SelectionEvent
 */
public abstract class EventWithCause<S, H> extends Event<H> {
	
	private final com.google.gwt.user.client.Event cause;
	
	/**
	 * The source argument is not stored here. getSource returns whatever the event bus assigns.
	 * The cause may be null.
	 */
	public EventWithCause(S source, com.google.gwt.user.client.Event event) {
		this.cause = event;
	}
	
	/**
	 * @return the external browser event that caused this Event.
	 */
	public com.google.gwt.user.client.Event getCause() {
		return cause;
	}
	
	/**
	 * Unchecked cast. A source of another type fails with ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public S getSource() {
		return (S) super.getSource();
	}
	
}
