/*
 * Shows an input's validation state by toggling an invalid CSS class on its text box and a tooltip
 * holding the transformed validation message. Each update recomputes validation through the input
 * itself instead of reading the event, so valid and invalid events and value changes all go
 * through updateValidationWarnings. The tooltip is built on first show and reused after that;
 * hiding it discards it, so the next show builds a new one. activateValidationWarnings and
 * deactivateValidationWarnings bracket the period in which value changes refresh the display.
 */
package com.valtevex.common.client.view.forms.validation.impl;

import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.valtevex.common.client.view.forms.StaticFormManager;
import com.valtevex.common.client.view.forms.Tooltip;
import com.valtevex.common.client.view.forms.validation.InvalidationEvent;
import com.valtevex.common.client.view.forms.validation.InvalidationHandler;
import com.valtevex.common.client.view.forms.validation.ValidationEvent;
import com.valtevex.common.client.view.forms.validation.ValidationHandler;
import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.valtevex.common.shared.validation.ValidationMessage;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Event;
import com.google.web.bindery.event.shared.HandlerRegistration;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class ShowValidationMessageHelper implements ValidationHandler, InvalidationHandler {
    private static final Logger log = LoggerFactory.getLogger(ShowValidationMessageHelper.class);
    private final IHtml5TextInput source;
    private Tooltip tooltip;
    private HandlerRegistration reg;

    public ShowValidationMessageHelper(final IHtml5TextInput source) {
        this.source = source;
        // Injected here and again before each class change, so the invalid style rule exists
        // before it is applied.
        CommonResourceBundle.INSTANCE.css().ensureInjected();
    }

    public int getEventsToSink() {
        return 0;
    }

    private boolean hasTooltip() {
        return this.tooltip != null;
    }

    private void hideValidationTooltip() {
        if (this.tooltip != null) {
            tooltip.hideTooltip();
            // Dropping the reference makes the next showValidationTooltip build and attach a new
            // tooltip.
            tooltip = null;
        }
    }

    private void showValidationTooltip() {
        // Revalidates through the input, so the message matches the current text rather than the
        // event that triggered the update.
        ValidationMessage vmsg = source.computeValidation();
        String msg = vmsg.message;

        // An existing tooltip is given the current message; otherwise a new one is built.
        String fullMsg = StaticFormManager.getStringTransformer().transform(msg);
        if (!hasTooltip()) {
            // create Tooltip from scratch
            // The translated message is treated as trusted HTML and is not escaped.
            tooltip = new Tooltip().setHtml(SafeHtmlUtils.fromSafeConstant(fullMsg))
                    .setPosition(Tooltip.TooltipPosition.BELOW_LEFT).attachTo(source.getTextBoxBase());
            tooltip.addStyleName(CommonResourceBundle.INSTANCE.css().validationTooltip());
            // Only a newly built tooltip is shown here, after a 30 ms delay.
            tooltip.showTooltipDelayed(30/* ms */);
        } else {
            tooltip.setHtml(SafeHtmlUtils.fromSafeConstant(fullMsg));
        }

    }

    private void hideBoth() {
        hideValidationTooltip();
        removeCssClassForWarning();
    }

    private void showBoth() {
        addCssClassForWarning();
        showValidationTooltip();
    }

    /**
     * Turn off highlighting of incorrect values.
     */
    private void removeCssClassForWarning() {
        CommonResourceBundle.INSTANCE.css().ensureInjected();
        source.getTextBoxBase().removeStyleName(CommonResourceBundle.INSTANCE.css().invalid());
    }

    /**
     * Turn on highlighting of incorrect values.
     */
    private void addCssClassForWarning() {
        CommonResourceBundle.INSTANCE.css().ensureInjected();
        source.getTextBoxBase().addStyleName(CommonResourceBundle.INSTANCE.css().invalid());
    }

    public void onBrowserEvent(Event event) {
    }

    @Override
    public void onInvalid(InvalidationEvent event) {
        log.debug("'" + source.getRawText() + "' = invalid");
        // Valid and invalid events both lead here, and the displayed state comes from a fresh
        // computation, not from the event's type.
        updateValidationWarnings();
    }

    @Override
    public void onValid(ValidationEvent event) {
        log.debug("'" + source.getRawText() + "' = valid");
        updateValidationWarnings();
    }

    public void deactivateValidationWarnings() {
        // Removes the value-change handler added by activateValidationWarnings; the null check
        // makes repeated deactivation harmless.
        if (reg != null) {
            reg.removeHandler();
            reg = null;
        }
        hideBoth();
    }

    public void activateValidationWarnings() {
        log.trace("activated validation warnings");
        // Refreshes at once so the display matches the current text before any further edit.
        updateValidationWarnings();
        reg = source.getTextBoxBase().addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                updateValidationWarnings();
            }
        });
    }

    private void updateValidationWarnings() {
        ValidationMessage vmsg = source.computeValidation();
        // A valid level hides the tooltip and removes the invalid class; any other level adds the
        // class and shows or updates the tooltip.
        if (vmsg.level.isValid()) {
            hideBoth();
        } else {
            showBoth();
        }
    }

    public void reset() {
        // remove notifications
        deactivateValidationWarnings();
    }

    public void onBeforeRemoveFromParent() {
        // Only the tooltip is hidden; the invalid style class stays on the text box.
        hideValidationTooltip();
    }
}
