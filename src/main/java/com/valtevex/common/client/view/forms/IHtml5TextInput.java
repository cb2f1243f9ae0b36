package com.valtevex.common.client.view.forms;

import com.valtevex.common.client.view.forms.activation.HasActivationHandlers;
import com.valtevex.common.client.view.forms.activation.HasDeactivationHandlers;
import com.valtevex.common.client.view.forms.locking.ILockable;
import com.valtevex.common.client.view.forms.placeholder.IPlaceholderSupport;
import com.valtevex.common.client.view.forms.validation.HasInvaliationHandlers;
import com.valtevex.common.client.view.forms.validation.HasValidationHandlers;
import com.valtevex.common.shared.validation.IStringValidator;
import com.valtevex.common.shared.validation.ValidationMessage;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBoxBase;

/**
 * A text input of an HTML5 form.
 */
public interface IHtml5TextInput extends ILockable, IBelongsToHtml5Form, HasActivationHandlers,
        HasDeactivationHandlers, HasValidationHandlers, HasInvaliationHandlers, IPlaceholderSupport {
	
	/**
	 * Make an intuitive cast to a {@link TextBoxBase}, e.g. for explicitly
	 * adding key listeners
	 * 
	 * @return this object casted to {@link TextBoxBase}
	 */
	TextBoxBase getTextBoxBase();
	
	/**
	 * Sets whether this widget must be filled before it can be used for input
	 * 
	 * @param required
	 *            {@link Boolean}
	 */
	void setRequired(boolean required);
	
	/**
	 * Reports the flag last passed to setRequired.
	 */
	boolean isRequired();
	
	/**
	 * Registers a simple custom validator and invokes it in
	 * {@link #computeValidation()}.
	 * 
	 * An association has to created between the validator and a generic
	 * application ID to access it for updating its state.
	 * 
	 * @param id
	 *            any int
	 * @param validator
	 */
	void addValidator(Integer id, IStringValidator validator);
	
	/**
	 * Evaluate the state of the input
	 * 
	 * @return a {@link ValidationMessage} or null, if the input was valid and
	 *         passes all invoked validators
	 */
	ValidationMessage computeValidation();
	
	/**
	 * The input's type name. Validators can read it where getText alone cannot tell kinds of input
	 * apart.
	 */
	String getType();
	
	/**
	 * Get the value of the input
	 */
	String getText();
	
	void reset();
	
	/**
	 * Use this method to turn on eager validation (such that red indicators are
	 * shown); if you invoke this, it will not be disabled again.
	 */
	void activateValidationWarnings();
	
	/**
	 * Tells whether an alive suggestion box is appended to this widget
	 * 
	 * @return <code>true</code> if suggestion box is attached and shows
	 *         suggestions
	 */
	boolean isShowingSuggestions();
	
	/**
	 * Attach a simple suggestion box to this form control.
	 * 
	 * @param oracle
	 */
	void suggestValuesFrom(SuggestOracle oracle);
	
}
