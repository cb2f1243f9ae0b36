/*
 * Bus event announcing that an input's content became invalid. Every instance shares the static
 * TYPE, which identifies it when handlers are registered and makes the bus call onInvalid on each
 * InvalidationHandler.
 */
package com.valtevex.common.client.view.forms.validation;

import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.google.web.bindery.event.shared.Event;

public class InvalidationEvent extends ValidationEventBase<InvalidationHandler> {
	
	public static Event.Type<InvalidationHandler> TYPE = new Event.Type<InvalidationHandler>();
	
	public static Event.Type<InvalidationHandler> getTYPE() {
		return InvalidationEvent.TYPE;
	}
	
	@Override
	public Event.Type<InvalidationHandler> getAssociatedType() {
		return InvalidationEvent.TYPE;
	}
	
	public InvalidationEvent(IHtml5TextInput source) {
		super(source);
	}
	
	@Override
	protected void dispatch(InvalidationHandler handler) {
		handler.onInvalid(this);
	}
	
}
