/*
 * Bus event meaning an active text input lost activation, through blur or reset. It carries the
 * source and the causing browser event, which may be null, and dispatch forwards it to
 * onDeactivation.
 */
package com.valtevex.common.client.view.forms.activation;

import com.valtevex.common.client.view.forms.utils.EventWithCause;
import com.google.web.bindery.event.shared.Event;

public class DeactivationEvent extends EventWithCause<Object, DeactivationHandler> {
	
	/**
	 * Shared type key used both to register handlers per source and to fire these events.
	 */
	public static Event.Type<DeactivationHandler> TYPE = new Event.Type<DeactivationHandler>();
	
	public static Event.Type<DeactivationHandler> getTYPE() {
		return TYPE;
	}
	
	@Override
	public Event.Type<DeactivationHandler> getAssociatedType() {
		return TYPE;
	}
	
	public DeactivationEvent(final Object source, final com.google.gwt.user.client.Event cause) {
		super(source, cause);
	}
	
	@Override
	protected void dispatch(final DeactivationHandler handler) {
		handler.onDeactivation(this);
	}
	
}
