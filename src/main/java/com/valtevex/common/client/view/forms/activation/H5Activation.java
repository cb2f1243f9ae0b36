package com.valtevex.common.client.view.forms.activation;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.view.forms.placeholder.IPlaceholderSupport;
import com.valtevex.common.client.view.forms.placeholder.impl.H5Placeholder;
import com.valtevex.common.client.view.forms.utils.FocusUtils;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.web.bindery.event.shared.HandlerRegistration;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Wrapper for raw HTML5 interactions
 * <p>
 * Handles event activation, deactivation.
 */
public class H5Activation<T extends TextBoxBase & IPlaceholderSupport>
        extends H5Placeholder<T>
        implements HasActivationHandlers, HasDeactivationHandlers, ValueChangeHandler<String> {

    private static final Logger log = LoggerFactory.getLogger(H5Activation.class);

    /**
     * These bits are ORed into whatever the placeholder base class sinks, so both sets of events
     * stay subscribed.
     */
    private static final int ACTIVATION_DEACTIVATION_EVENTS =
            // clicks and key input activate, blur deactivates
            Event.ONCLICK | Event.ONKEYDOWN | Event.ONKEYPRESS | Event.ONKEYUP
            | Event.ONBLUR;

    public H5Activation(final T base, final boolean simulatePlaceholder) {
        super(base, simulatePlaceholder);

        // A value change also activates the field, and its ActivationEvent carries a null cause.
        getTextBoxBase().addValueChangeHandler(this);

    }

    public enum State {
        Activated,
        Deactivated
    }

    /**
     * Null means nothing has fired yet. In that state fireDeactivated does nothing, so the first
     * event is always an activation.
     */
    private State lastFired = null;

    @Override
    public int getEventsToSink() {
        return super.getEventsToSink() | ACTIVATION_DEACTIVATION_EVENTS;
    }

    /**
     * Any value change counts as activation.
     */
    @Override
    public void onValueChange(final ValueChangeEvent<String> event) {
        fireActivated(getTextBoxBase(), null);
    }

    @Override
    public void onBrowserEvent(final Event event) {
        if (log.isTraceEnabled()) {
            log.trace("H5Activ event " + event.getType());
        }

        // The base class handles the event first, and activation state is updated only after that.
        super.onBrowserEvent(event);
        final int eventType = DOM.eventGetType(event);
        switch (eventType) {
            case Event.ONCLICK:
            case Event.ONDBLCLICK:
            case Event.ONPASTE:
            case Event.ONKEYDOWN:
            case Event.ONKEYPRESS:
                fireActivated(getTextBoxBase(), event);
                break;
            case Event.ONBLUR:
                fireDeactivated(getTextBoxBase(), event);
                break;
            default:
                // NOP
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // we're ready for operation - no need to see if anything was already
        // entered
    }

    @Override
    protected void reset() {
        super.reset();
        FocusUtils.setFocus(getTextBoxBase(), false);
        // This fires only if the field is currently activated. Clearing lastFired afterwards lets
        // the next click or value change activate it again.
        fireDeactivated(getTextBoxBase(), null);
        // force re-activation
        lastFired = null;
    }

    @Override
    public HandlerRegistration addActivationHandler(final ActivationHandler handler) {
        // Handlers are bound to the text box as source, because fireActivated is always called
        // with getTextBoxBase() as its source.
        return ClientApp.getEventBus().addHandlerToSource(ActivationEvent.TYPE, getTextBoxBase(),
                handler);
    }

    @Override
    public HandlerRegistration addDeactivationHandler(final DeactivationHandler handler) {
        return ClientApp.getEventBus().addHandlerToSource(DeactivationEvent.TYPE, getTextBoxBase(),
                handler);
    }

    /**
     * Event will always have the given source applied. Fires only if not
     * already activated.
     *
     * @param source of the event
     * @param cause  browser event, may be null
     */
    protected void fireActivated(final Object source, final Event cause) {
        // Repeated clicks or value changes while activated fire nothing, so there is exactly one
        // ActivationEvent per activation.
        if (lastFired == State.Activated) {
            return;
        }
        if (log.isTraceEnabled()) {
            log.trace("ACTIVATED " + source);
        }
        ClientApp.getEventBus().fireEventFromSource(new ActivationEvent(source, cause), source);
        lastFired = State.Activated;
    }

    /**
     * Fired on blur or reset, but only if the last fired event was an
     * activation.
     *
     * @param source of the event
     * @param cause  that led to the deactivation, may be null
     */
    protected void fireDeactivated(final Object source, final Event cause) {
        // A blur without a prior activation, or a second blur in a row, fires nothing.
        if (lastFired != State.Activated) {
            return;
        }
        if (log.isTraceEnabled()) {
            log.trace("DEACTIVATED " + source);
        }
        ClientApp.getEventBus()
                .fireEventFromSource(new DeactivationEvent(source, cause), source);
        lastFired = State.Deactivated;
    }

}
