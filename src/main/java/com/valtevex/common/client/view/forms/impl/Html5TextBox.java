/*
 * Single-line GWT text box whose HTML5 form features live in a shared Html5TextBoxAndAreaPart,
 * created with submit-on-Enter, placeholder simulation and validation simulation all enabled.
 * Getters, setters and handler registrations are forwarded to that part, except getRawText and
 * setRawText, which read and write the TextBox value directly. Lifecycle and browser events run
 * the TextBox behaviour before the part's. Suggestions are set up with suggestValuesFrom, after
 * which setSuggestionsEnabled can switch them; showSuggestions tracks the show and hide events
 * delivered to this widget.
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
import com.google.gwt.user.client.ui.TextBox;
import com.google.web.bindery.event.shared.HandlerRegistration;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class Html5TextBox extends TextBox implements IHtml5EnabledInputWidget, IBelongsToHtml5Form,
ShowHideSuggestionHandler {

	private static final Logger log = LoggerFactory.getLogger(Html5TextBox.class);

	/**
	 * The first true makes Enter, pressed while no suggestion list is open, ask the form to
	 * submit. setForm must have been called by then, because the part uses getForm() without a
	 * null check.
	 */
	private final Html5TextBoxAndAreaPart<Html5TextBox> html5textPart = new Html5TextBoxAndAreaPart<Html5TextBox>(this, true,
			true, true);

	private boolean showSuggestions;

	@Override
	public Html5FormPanel getForm() {
		return this.html5textPart.getForm();
	}

	@Override
	public String getText() {
		return this.html5textPart.getText();
	}

	@Override
	public String getRawText() {
		// Bypasses the part, so callers see exactly the value stored in the TextBox.
		return super.getText();
	}

	@Override
	public void setText(String s) {
		this.html5textPart.setText(s);
	}

	@Override
	public void setRawText(String s) {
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
			log.trace("H5TxtBox event " + event.getType());
		}
		// Order matters here: the part expects the TextBox to have processed the event already.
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

	public void setType(String attributeValue) {
		this.html5textPart.setType(attributeValue);
	}

	public void suggestValuesFrom(SuggestOracle oracle) {
		this.html5textPart.suggestValuesFrom(oracle);
	}

	public void setSuggestionsEnabled(boolean enabled) {
		// Valid only after suggestValuesFrom, because the part asserts that its suggestion manager
		// exists.
		this.html5textPart.setSuggestionsEnabled(enabled);
	}

	protected int getSunkEvents() {
		// Lets subclasses inspect which DOM event bits are sunk, including those set in the part's
		// constructor.
		return DOM.getEventsSunk(getElement());
	}
}
