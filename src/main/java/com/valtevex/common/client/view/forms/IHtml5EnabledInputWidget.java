package com.valtevex.common.client.view.forms;

import com.valtevex.common.client.view.forms.activation.HasActivationHandlers;
import com.valtevex.common.client.view.forms.activation.HasDeactivationHandlers;
import com.valtevex.common.client.view.forms.placeholder.IPlaceholderSupport;
import com.valtevex.common.client.view.forms.validation.HasInvaliationHandlers;
import com.valtevex.common.client.view.forms.validation.HasValidationHandlers;

/**
 * An input widget with activation, validation and placeholder support that
 * can be viewed as an {@link IHtml5TextInput}.
 */
public interface IHtml5EnabledInputWidget extends HasActivationHandlers, HasDeactivationHandlers,
        HasValidationHandlers, HasInvaliationHandlers, IPlaceholderSupport {
	
	/**
	 * The text-input view of this widget, which exposes validation, the required flag and the
	 * text.
	 */
	IHtml5TextInput asHtml5TextInput();
	
	/**
	 * Sets the input's autocomplete hint to the given value.
	 */
	void setAutocomplete(String onOrOff);
	
}
