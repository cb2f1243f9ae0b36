package com.valtevex.common.client.view.forms.validation;

import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.google.web.bindery.event.shared.Event;

/**
 * Shared base that narrows the event source to the text input being validated.
 */
abstract class ValidationEventBase<H> extends Event<H> {
	
	public ValidationEventBase(IHtml5TextInput source) {
		// the source is set by the event bus when the event is fired from a source
	}
	
	@Override
	public IHtml5TextInput getSource() {
		// The cast assumes the event was fired from an IHtml5TextInput; other sources would fail
		// here.
		return (IHtml5TextInput)super.getSource();
	}
	
}
