/*
 * Runs an ordered set of string validators over a text input's current text and publishes the
 * outcome on the application event bus, with the input as the event source. Edits arrive through a
 * value-change handler registered in the constructor, but only while the validation flag is on.
 * onLoad adds a text validator built from the current required and type settings and validates at
 * once. Each run keeps the most critical message as the current message, and fires a
 * ValidationEvent or InvalidationEvent only when it differs from the last message fired. The
 * required and type settings are also written onto the HTML element unless simulation was
 * requested.
 */
package com.valtevex.common.client.view.forms.validation.impl;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.view.forms.Html5DomUtil;
import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.valtevex.common.client.view.forms.validation.HasInvaliationHandlers;
import com.valtevex.common.client.view.forms.validation.HasValidationHandlers;
import com.valtevex.common.client.view.forms.validation.InvalidationEvent;
import com.valtevex.common.client.view.forms.validation.InvalidationHandler;
import com.valtevex.common.client.view.forms.validation.ValidationEvent;
import com.valtevex.common.client.view.forms.validation.ValidationHandler;
import com.valtevex.common.shared.validation.IStringValidator;
import com.valtevex.common.shared.validation.TextValidator;
import com.valtevex.common.shared.validation.ValidationMessage;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.web.bindery.event.shared.HandlerRegistration;

import java.util.SortedMap;
import java.util.TreeMap;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Validate a text field input
 * 
 */
public class CalculateValidationHelper implements HasValidationHandlers, HasInvaliationHandlers {
	
	private static final Logger log = LoggerFactory.getLogger(CalculateValidationHelper.class);
	private ValidationMessage currentValidationMessage;
	/**
	 * Null until the first event fires, and again after reset, so the next computed message
	 * differs from it and fires.
	 */
	private ValidationMessage lastFiredValidationMessage = null;
	private boolean required = false;
	private final boolean simulateValidation; // do not set html attributes
												// (e.g. needed for jQuery-UI
												// tooltips)
	private final IHtml5TextInput source;
	private String type = "";
	
	/**
	 * Starts false, so values the user types are ignored until setValidation(true); onLoad
	 * validates regardless of this flag.
	 */
	private boolean validation = false;
	
	/**
	 * Toggle validation at runtime, e.g. when the view mode is changed and
	 * validation should be suppressed
	 * 
	 * @param active
	 */
	public void setValidation(boolean active) {
		this.validation = active;
	}
	
	/**
	 * Keyed by order; the TreeMap makes computeValidation visit validators in ascending key order.
	 */
	private final SortedMap<Integer, IStringValidator> validators = new TreeMap<Integer, IStringValidator>();
	
	public CalculateValidationHelper(final IHtml5TextInput source, final boolean simulateValidation) {
		this.source = source;
		this.simulateValidation = simulateValidation;
		// Every value change of the underlying text box comes through here, but
		// onUserTypedTextChanged drops it while validation is off.
		this.source.getTextBoxBase().addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				onUserTypedTextChanged(event.getValue());
			}
		});
	}
	
	/**
	 * @param order an Integer who's numerical order defines the order of
	 *            validation
	 * @param validator a {@link IStringValidator} to invoke at the specified
	 *            order
	 */
	public void addValidator(final Integer order, final IStringValidator validator) {
		// Reusing a key replaces the validator stored under it.
		this.validators.put(order, validator);
	}
	
	void computeAndFireEvents(String userTypedText) {
		computeValidation();
		// Firing is suppressed while the outcome is unchanged: two edits that yield the same error
		// message produce one InvalidationEvent. reset clears the stored message so the next run
		// fires again.
		if (!this.currentValidationMessage.equals(this.lastFiredValidationMessage)) {
			log.trace("firing now " + this.currentValidationMessage);
			fireValidityChangeEvent(this.currentValidationMessage);
		} else {
			log.trace("fired already " + this.lastFiredValidationMessage);
		}
	}
	
	private void fireValidityChangeEvent(ValidationMessage m) {
		if (m.level.isValid()) {
			// Firing from the source ties the event to this input, so only handlers added via
			// addHandlerToSource for the same source receive it.
			ClientApp.getEventBus().fireEventFromSource(new ValidationEvent(source), this.source);
		} else {
			ClientApp.getEventBus().fireEventFromSource(new InvalidationEvent(source), this.source);
		}
		this.lastFiredValidationMessage = m;
	}
	
	public String getType() {
		return this.type;
	}
	
	/**
	 * Null until computeValidation has run at least once.
	 */
	public ValidationMessage getValidationMessage() {
		return this.currentValidationMessage;
	}
	
	public boolean isRequired() {
		return this.required;
	}
	
	public void onLoad() {
		// validators
		IStringValidator emailValidator = new TextValidator(isRequired(), getType(), "Global__errorNoEmailAddress__pageMessage",
		        "Global__errorInvalidEmail__pageMessage");
		// Key 2 replaces any validator already stored under 2, so repeated onLoad calls do not
		// stack email validators.
		addValidator(2, emailValidator);
		
		// immediately validate
		String userTypedText = this.source.getText();
		// Runs even while the validation flag is off, so the state is published on load unless it
		// equals the last fired message.
		computeAndFireEvents(userTypedText);
	}
	
	private void onUserTypedTextChanged(String userTypedText) {
		if (!this.validation) {
			return;
		}
		computeAndFireEvents(userTypedText);
	}
	
	public void reset() {
		this.lastFiredValidationMessage = null;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
		// In simulation mode only the flag changes and the element's attributes are left
		// untouched.
		if (!this.simulateValidation) {
			if (required) {
				Html5DomUtil.setPropertyString(this.source.getTextBoxBase(), "required", "required");
			} else {
				this.source.getTextBoxBase().getElement().removeAttribute("required");
			}
		}
	}
	
	/**
	 * Set
	 * 
	 * @param attributeValue : string when set indicate if element is required
	 */
	public void setRequired(String attributeValue) {
		
		// Only "required" or an empty string turns the flag on; any other value leaves the current
		// setting as it is rather than clearing it.
		if (attributeValue.equals("required") || attributeValue.equals("")) {
			setRequired(true);
		}
	}
	
	public void setType(String type) {
		// A null type is stored as an empty string.
		this.type = (type != null ? type : "");
		if (!this.simulateValidation) {
			Html5DomUtil.setPropertyString(this.source.getTextBoxBase(), "type", type);
		}
	}
	
	@Override
	public HandlerRegistration addInvalidationHandler(InvalidationHandler handler) {
		return ClientApp.getEventBus().addHandlerToSource(InvalidationEvent.TYPE, this.source, handler);
	}
	
	@Override
	public HandlerRegistration addValidationHandler(ValidationHandler handler) {
		return ClientApp.getEventBus().addHandlerToSource(ValidationEvent.TYPE, this.source, handler);
	}
	
	public ValidationMessage computeValidation() {
		String userTypedText = this.source.getText();
		// Starts at ALL_OK, so an empty validator map yields ALL_OK. A message replaces the
		// current worst only when it is strictly more critical, so among equal levels the
		// earliest-ordered message wins.
		ValidationMessage worst = ValidationMessage.ALL_OK;
		for (IStringValidator v : this.validators.values()) {
			ValidationMessage m = v.computeValidation(userTypedText);
			log.trace("Validator " + v.getClass() + " says: " + m);
			if (m.level.moreCriticalThan(worst.level)) {
				worst = m;
			}
			// ErrorWrong ends the loop: with validators at keys 1, 2 and 3, if key 2 reports
			// ErrorWrong then key 3 never runs and key 2's message is the result.
			if (worst.level == ValidationMessage.Level.ErrorWrong) {
				break;
			}
		}
		this.currentValidationMessage = worst;
		log.trace("validating content '" + userTypedText + "' as " + this.currentValidationMessage);
		return this.currentValidationMessage;
	}
	
	public void onUnload() {
		// After this, computeValidation returns ALL_OK until validators are added again, as onLoad
		// does.
		validators.clear();
	}
}
