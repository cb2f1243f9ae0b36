/*
 * Callback that receives each ActivationEvent dispatched to it.
 */
package com.valtevex.common.client.view.forms.activation;

public interface ActivationHandler {
    void onActivation(ActivationEvent event);
}
