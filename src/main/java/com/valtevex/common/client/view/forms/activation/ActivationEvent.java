/*
 * Bus event meaning a text input became active. It carries the source and the browser event that
 * caused it, which may be null, and dispatch forwards it to onActivation.
 */
package com.valtevex.common.client.view.forms.activation;

import com.valtevex.common.client.view.forms.utils.EventWithCause;
import com.google.web.bindery.event.shared.Event;

public class ActivationEvent extends EventWithCause<Object, ActivationHandler> {
	
	/**
	 * Shared type key used both to register handlers per source and to fire these events.
	 */
	public static Event.Type<ActivationHandler> TYPE = new Event.Type<ActivationHandler>();
	
	public static Event.Type<ActivationHandler> getTYPE() {
		return TYPE;
	}
	
	@Override
	public Event.Type<ActivationHandler> getAssociatedType() {
		return TYPE;
	}
	
	public ActivationEvent(final Object source, final com.google.gwt.user.client.Event cause) {
		super(source, cause);
	}
	
	@Override
	protected void dispatch(final ActivationHandler handler) {
		handler.onActivation(this);
	}
}
