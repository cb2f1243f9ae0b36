/*
 * Bus event announcing that an input's content became valid. All instances share the static TYPE
 * used to register handlers, and dispatch calls onValid on each registered ValidationHandler.
 */
package com.valtevex.common.client.view.forms.validation;

import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.google.web.bindery.event.shared.Event;

public class ValidationEvent extends ValidationEventBase<ValidationHandler> {
	
	public static Event.Type<ValidationHandler> TYPE = new Event.Type<ValidationHandler>();
	
	public static Event.Type<ValidationHandler> getTYPE() {
		return ValidationEvent.TYPE;
	}
	
	@Override
	public Event.Type<ValidationHandler> getAssociatedType() {
		return ValidationEvent.TYPE;
	}
	
	public ValidationEvent(IHtml5TextInput source) {
		super(source);
	}
	
	@Override
	protected void dispatch(ValidationHandler handler) {
		handler.onValid(this);
	}
	
}
