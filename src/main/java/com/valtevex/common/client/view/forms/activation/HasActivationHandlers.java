package com.valtevex.common.client.view.forms.activation;

import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * analog {@link HasValueChangeHandlers} but for form activation
 */
public interface HasActivationHandlers {
    /**
     * Handlers receive an ActivationEvent whenever the field becomes active.
     */
    HandlerRegistration addActivationHandler(ActivationHandler handler);
}
