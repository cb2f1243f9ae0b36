/*
 * Callback interface receiving InvalidationEvent instances dispatched by the event bus.
 */
package com.valtevex.common.client.view.forms.validation;

public interface InvalidationHandler {
	
	void onInvalid(InvalidationEvent invalidationEvent);
	
}
