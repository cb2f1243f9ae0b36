/*
 * A validator over HTML5 text inputs that computes a ValidationMessage for the input it is given.
 */
package com.valtevex.common.client.view.forms;

import com.valtevex.common.shared.validation.IValidator;
import com.valtevex.common.shared.validation.ValidationMessage;

public interface IViewValidator extends IValidator<IHtml5TextInput> {
	
	ValidationMessage computeValidation(IHtml5TextInput input);
	
}
