/*
 * Declares how a component accepts handlers that are notified when its input passes validation.
 */
package com.valtevex.common.client.view.forms.validation;

import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * See also {@link HasInvaliationHandlers}
 *
 */
public interface HasValidationHandlers {
	public HandlerRegistration addValidationHandler(ValidationHandler handler);
}
