/*
 * Callback interface receiving ValidationEvent instances dispatched by the event bus.
 */
package com.valtevex.common.client.view.forms.validation;

public interface ValidationHandler {
	
	void onValid(ValidationEvent validationEvent);
	
}
