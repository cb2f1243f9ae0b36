/*
 * Declares how a component accepts handlers that are notified when its input becomes invalid.
 */
package com.valtevex.common.client.view.forms.validation;

import com.google.web.bindery.event.shared.HandlerRegistration;

public interface HasInvaliationHandlers {
	public HandlerRegistration addInvalidationHandler(InvalidationHandler handler);
}
