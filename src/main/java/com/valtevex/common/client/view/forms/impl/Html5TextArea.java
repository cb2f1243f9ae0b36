/*
 * Multi-line GWT text area that passes almost all its HTML5 form behaviour to a shared
 * Html5TextBoxAndAreaPart, built with submit-on-Enter off and with placeholder and validation
 * simulation on. Text access, handler registration, form membership, attribute setters and
 * suggestion setup are forwarded to that part, while getRawText and setRawText reach the plain
 * TextArea value directly. Browser events, load and unload run the TextArea step first and then
 * the part's step, an order the part depends on. A separate showSuggestions flag follows the show
 * and hide suggestion events that this widget itself receives.
 */
package com.valtevex.common.client.view.forms.impl;

import com.valtevex.common.client.view.forms.IBelongsToHtml5Form;
import com.valtevex.common.client.view.forms.IHtml5EnabledInputWidget;
import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.valtevex.common.client.view.forms.activation.ActivationHandler;
import com.valtevex.common.client.view.forms.activation.DeactivationHandler;
import com.valtevex.common.client.view.forms.suggestion.HideSuggestionEvent;
import com.valtevex.common.client.view.forms.suggestion.ShowHideSuggestionHandler;
import com.valtevex.common.client.view.forms.suggestion.ShowSuggestionEvent;
import com.valtevex.common.client.view.forms.validation.InvalidationHandler;
import com.valtevex.common.client.view.forms.validation.ValidationHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextArea;
import com.google.web.bindery.event.shared.HandlerRegistration;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class Html5TextArea extends TextArea implements IHtml5EnabledInputWidget, IBelongsToHtml5Form,
ShowHideSuggestionHandler {

	@SuppressWarnings("hiding")
	private static final Logger log = LoggerFactory.getLogger(Html5TextArea.class);

	/**
	 * Field initializers run after the TextArea constructor, so the element already exists when
	 * the part's constructor sinks events on it. The false argument means Enter is never turned
	 * into a form submit here.
	 */
	protected Html5TextBoxAndAreaPart<Html5TextArea> html5textPart = new Html5TextBoxAndAreaPart<Html5TextArea>(this, false,
			true, true);

	private boolean showSuggestions;

	@Override
	public Html5FormPanel getForm() {
		return this.html5textPart.getForm();
	}

	@Override
	public String getText() {
		// Goes through the part, unlike getRawText, which returns the TextArea value untouched.
		return this.html5textPart.getText();
	}

	@Override
	public String getRawText() {
		return super.getText();
	}

	@Override
	public void setText(String s) {
		this.html5textPart.setText(s);
	}

	@Override
	public void setRawText(String s) {
		// Writes straight to the TextArea, skipping whatever the part does in setText.
		super.setText(s);
	}

	@Override
	public HandlerRegistration addActivationHandler(ActivationHandler activationHandler) {
		return this.html5textPart.addActivationHandler(activationHandler);
	}

	@Override
	public HandlerRegistration addDeactivationHandler(DeactivationHandler deactivationHandler) {
		return this.html5textPart.addDeactivationHandler(deactivationHandler);
	}

	@Override
	public HandlerRegistration addInvalidationHandler(InvalidationHandler invalidationHandler) {
		return this.html5textPart.addInvalidationHandler(invalidationHandler);
	}

	@Override
	public HandlerRegistration addValidationHandler(ValidationHandler validationHandler) {
		return this.html5textPart.addValidationHandler(validationHandler);
	}

	@Override
	public IHtml5TextInput asHtml5TextInput() {
		return this.html5textPart;
	}

	public boolean isShowingSuggestions() {
		return this.showSuggestions;
	}
	
	@Override
	public void onBrowserEvent(Event event) {
		if (log.isTraceEnabled()) {
			log.trace("H5TxArea event " + event.getType());
		}
		// TextArea handling must come first, because the part's contract requires
		// super.onBrowserEvent to run before its own onBrowserEvent.
		super.onBrowserEvent(event);
		this.html5textPart.onBrowserEvent(event);
	}
	
	@Override
	public void onHideSuggestion(HideSuggestionEvent event) {
		this.showSuggestions = false;
	}

	@Override
	public void onLoad() {
		super.onLoad();
		this.html5textPart.onLoad();
	}

	@Override
	public void onShowSuggestion(ShowSuggestionEvent event) {
		this.showSuggestions = true;
	}

	@Override
	public void onUnload() {
		super.onUnload();
		// The validation helper unloads before the validation message helper is told that the
		// widget is leaving its parent.
		this.html5textPart.onUnload();
		this.html5textPart.onBeforeRemoveFromParent();
	}

	@Override
	public void setAutocomplete(String onOrOff) {
		this.html5textPart.setAutocomplete(onOrOff);
	}

	public void setAutofocus(String attributeValue) {
		this.html5textPart.setAutofocus(attributeValue);
	}

	@Override
	public void setForm(Html5FormPanel form) {
		this.html5textPart.setForm(form);
	}

    public void setPlaceholder(String attributeValue) {
        this.html5textPart.setPlaceholder(attributeValue);
    }

	public void setRequired(String attributeValue) {
		this.html5textPart.setRequired(attributeValue);
	}

	public void setType(String type) {
		this.html5textPart.setType(type);
	}
	
	public void suggestValuesFrom(SuggestOracle oracle){
	    // Each call gives the part a new oracle, and the part builds a fresh suggestion display
	    // and manager for it.
	    this.html5textPart.suggestValuesFrom(oracle);
	}
	
    protected int getSunkEvents() {
        // Bitmask of DOM events currently sunk on the element, which includes the bits the part's
        // constructor sank.
        return DOM.getEventsSunk(getElement());
    }
}
