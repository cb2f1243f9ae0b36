/*
 * Callback that receives each DeactivationEvent dispatched to it.
 */
package com.valtevex.common.client.view.forms.activation;

public interface DeactivationHandler {
    void onDeactivation(DeactivationEvent event);
}
