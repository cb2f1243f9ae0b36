/*
 * Registers a deactivation callback and returns a registration that can remove it.
 */
package com.valtevex.common.client.view.forms.activation;

import com.google.web.bindery.event.shared.HandlerRegistration;

public interface HasDeactivationHandlers {
    HandlerRegistration addDeactivationHandler(DeactivationHandler handler);
}
