package com.valtevex.common.client.view.forms.impl;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.util.Callback;
import com.valtevex.common.client.view.forms.IBelongsToHtml5Form;
import com.valtevex.common.client.view.forms.IFormManagingWidget;
import com.valtevex.common.client.view.forms.IFormSubmitEventHandler;
import com.valtevex.common.client.view.forms.IHtml5EnabledInputWidget;
import com.valtevex.common.client.view.forms.locking.ILockable;
import com.valtevex.common.client.view.forms.locking.impl.LockUtils;
import com.valtevex.common.client.view.forms.utils.FocusUtils;
import com.valtevex.common.client.view.forms.validation.HasInvaliationHandlers;
import com.valtevex.common.client.view.forms.validation.HasValidationHandlers;
import com.valtevex.common.client.view.forms.validation.InvalidationEvent;
import com.valtevex.common.client.view.forms.validation.InvalidationHandler;
import com.valtevex.common.client.view.forms.validation.ValidationEvent;
import com.valtevex.common.client.view.forms.validation.ValidationHandler;
import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.valtevex.common.shared.util.CommonAppState;
import com.valtevex.common.shared.validation.ValidationMessage;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.HandlerRegistration;

import java.util.ArrayList;
import java.util.List;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.XyAssert;

/**
 * A container to put HTML5 elements in for validation and submit capability.
 * <p>
 * On load, all nested {@link IBelongsToHtml5Form} children are attached to
 * this form; inputs are tracked for validation and at most one
 * {@link Html5SubmitButton} is expected. Submitting is only possible if all
 * inputs are valid; otherwise the first invalid input is focused.
 */
public class Html5FormPanel extends FlowPanel implements Callback, HasValidationHandlers, HasInvaliationHandlers, ILockable {

    private static final Logger log = LoggerFactory.getLogger(Html5FormPanel.class);

    /**
     * Called in registration order, and the same handler added twice is called twice.
     */
    private final List<IFormSubmitEventHandler> formSubmitEventHandlers = new ArrayList<IFormSubmitEventHandler>();

    private IFormManagingWidget formSubmitter = null;

    private boolean isSubmitting;

    /**
     * Maybe until first computed. tryToSubmit recomputes it from all inputs.
     */
    private CommonAppState.Is isValid = CommonAppState.Is.Maybe;

    private Html5SubmitButton submitButton = null;

    /**
     * Filled in onLoad and emptied in onUnload, so a reattach does not duplicate entries.
     */
    private final List<IHtml5EnabledInputWidget> textInputs = new ArrayList<IHtml5EnabledInputWidget>(1);

    private final List<HandlerRegistration> validationHandlerRegistrations = new ArrayList<HandlerRegistration>();

    public Html5FormPanel() {
        CommonResourceBundle.INSTANCE.css().ensureInjected();
    }

    public void addFormSubmitEventHandler(final IFormSubmitEventHandler formEventHandler) {
        this.formSubmitEventHandlers.add(formEventHandler);
    }

    public void removeFormSubmitEventHandler(final IFormSubmitEventHandler formEventHandler) {
        this.formSubmitEventHandlers.remove(formEventHandler);
    }

    /**
     * Recomputes the validity of the form from all its inputs.
     */
    private void computeValidation() {
        // validate
        for (final IHtml5EnabledInputWidget h : this.textInputs) {
            // Stops at the first invalid input. With no inputs at all the form counts as valid.
            final ValidationMessage vmsg = h.asHtml5TextInput().computeValidation();
            if (!vmsg.level.isValid()) {
                this.isValid = CommonAppState.Is.No;
                return;
            }
        }
        this.isValid = CommonAppState.Is.Yes;
    }

    /**
     * Walks nested containers at any depth. A widget that is both an input and a submit button is
     * counted only as an input. One handler instance serves all inputs.
     */
    private void findAllChildrenAndAddThem(final HasWidgets w) {
        int inputs = 0;
        int submits = 0;
        final InputValidationHandler inputValidationHandler = new InputValidationHandler();
        for (final Widget child : w) {
            if (child instanceof IBelongsToHtml5Form) {
                final IBelongsToHtml5Form html5Submit = (IBelongsToHtml5Form) child;
                html5Submit.setForm(this);

                // validate all submitBoxes which are the things which generate events
                if (child instanceof IHtml5EnabledInputWidget) {
                    inputs++;
                    final IHtml5EnabledInputWidget h5box = (IHtml5EnabledInputWidget) child;
                    this.textInputs.add(h5box);
                    final HandlerRegistration reg = h5box.asHtml5TextInput().addValidationHandler(inputValidationHandler);
                    this.validationHandlerRegistrations.add(reg);
                    final HandlerRegistration invReg = h5box.asHtml5TextInput().addInvalidationHandler(inputValidationHandler);
                    this.validationHandlerRegistrations.add(invReg);
                } else if (child instanceof Html5SubmitButton) {
                    submits++;
                    // The assertion only runs with assertions enabled. Otherwise a second button
                    // silently replaces the first.
                    assert this.submitButton == null : "you have added 2 submit buttons";
                    this.submitButton = (Html5SubmitButton) child;
                }
            }
            if (child instanceof HasWidgets) {
                findAllChildrenAndAddThem((HasWidgets) child);
            }
        }
        log.trace("Form has " + inputs + " inputs and " + submits + " submits (should be just one");
    }

    private void fireJustBeforeFormSubmit() {
        for (final IFormSubmitEventHandler h : this.formSubmitEventHandlers) {
            h.onJustBeforeFormSubmit();
        }
    }

    private void fireOnFormSubmitSuccess() {
        // Unlocking first clears isSubmitting, so handlers see an editable form and may submit
        // again.
        unlock();
        for (final IFormSubmitEventHandler h : this.formSubmitEventHandlers) {
            h.onFormSubmitSuccess();
        }
    }

    private void fireOnFormSubmitFailed() {
        unlock();
        for (final IFormSubmitEventHandler h : this.formSubmitEventHandlers) {
            h.onFormSubmitFailed();
        }
    }

    /**
     * Hook for sub-classes, called after the form has been loaded.
     */
    public void init() {
    }

    /**
     * @return true iff the form's current input is valid
     */
    public boolean isValid() {
        return this.isValid.isTrue();
    }

    /**
     * Lock the form, i.e. make further changes to it impossible
     */
    @Override
    public void lock() {
        for (final IHtml5EnabledInputWidget h5boc : this.textInputs) {
            h5boc.asHtml5TextInput().lock();
        }
        if (this.submitButton != null) {
            this.submitButton.lock();
        }
        LockUtils.lock(this);
    }

    @Override
    public void onFailure() {
        fireOnFormSubmitFailed();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Children are collected again on each load. onUnload removes their registrations so they
        // do not pile up.
        findAllChildrenAndAddThem(this);
        addStyleName("form");
        init();
    }

    @Override
    public void onSuccess() {
        fireOnFormSubmitSuccess();
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        // Removes the validation handlers added in onLoad, before the lists are cleared.
        for (final HandlerRegistration reg : this.validationHandlerRegistrations) {
            reg.removeHandler();
        }
        this.validationHandlerRegistrations.clear();
        this.textInputs.clear();
        this.submitButton = null;
    }

    public void reset() {
        // Maybe until the next tryToSubmit recomputes validity from every input.
        this.isValid = CommonAppState.Is.Maybe;
        resetLockState();
        for (final IHtml5EnabledInputWidget h : this.textInputs) {
            h.asHtml5TextInput().reset();
        }
    }

    @Override
    public void resetLockState() {
        for (final IHtml5EnabledInputWidget h5boc : this.textInputs) {
            h5boc.asHtml5TextInput().resetLockState();
        }
        if (this.submitButton != null) {
            this.submitButton.resetLockState();
        }
        removeStyleName(CommonResourceBundle.INSTANCE.css().locked());
        // Clearing isSubmitting here allows a new submit even without a success or failure
        // callback.
        this.isSubmitting = false;
    }

    /**
     * Set the interface responsible for the doing the magic of actually submitting a form.
     * 
     * @param formSubmitter
     */
    public void setFormSubmitter(final IFormManagingWidget formSubmitter) {
        this.formSubmitter = formSubmitter;
    }

    private String stateAsString() {
        return "valid:" + this.isValid +
                " submitting:" + this.isSubmitting;
    }

    /**
     * Try submit, but only if {@link #isValid()} and not already submitting.
     * <p>
     * Otherwise shows the validation warnings and focuses the first invalid
     * input.
     * 
     * @param source IBelongsToHtml5Form which caused the event
     */
    public void tryToSubmit(final IBelongsToHtml5Form source) {
        log.info("tryToSubmit state = " + stateAsString());
        final boolean incomplete = this.formSubmitEventHandlers.size() == 0;
        XyAssert.xyAssert(!incomplete, "No formEventHandler registered, cannot submit");

        // Always rechecked: typed changes fire no validation events while the inputs' validation
        // is off, so a cached Yes may be stale.
        computeValidation();

        // isSubmitting blocks a second submit until unlock or resetLockState clears it. A blocked
        // attempt goes to the else branch, which only flags invalid inputs.
        if (this.isValid.isTrue() && !this.isSubmitting) {
            this.isSubmitting = true;
            log.debug("Submitting form " + getElement().getId());
            // Handlers run before locking so they can still act on the inputs. Locking happens
            // before the submitter is invoked, and onSuccess or onFailure unlock the form
            // afterwards.
            fireJustBeforeFormSubmit();
            lock();
            this.formSubmitter.submitForm();
        } else {
            showCannotSubmitAndHelpToFix();
        }
    }

    private void showCannotSubmitAndHelpToFix() {
        // cannot be submitted - cause iff some fields have not computed their
        // validationMessages, they do so now:
        boolean haveSetFocus = false;
        // Every invalid input shows its warnings, but only the first one gets focus.
        for (final IHtml5EnabledInputWidget h5box : this.textInputs) {
            assert h5box.asHtml5TextInput().computeValidation() != null : "should have been computed before";
            if (!h5box.asHtml5TextInput().computeValidation().level.isValid()) {
                h5box.asHtml5TextInput().activateValidationWarnings();

                // focus the first problematic input element
                log.info("Focussing input element with validation error");
                if (!haveSetFocus) {
                    FocusUtils.setFocus(h5box.asHtml5TextInput().getTextBoxBase(), true);
                    haveSetFocus = true;
                }
            }
        }
    }

    @Override
    public void unlock() {
        for (final IHtml5EnabledInputWidget h5boc : this.textInputs) {
            h5boc.asHtml5TextInput().unlock();
        }
        if (this.submitButton != null) {
            this.submitButton.unlock();
        }
        LockUtils.unlock(this);
        // Cleared last, so a new submit is possible only once every input and the button are
        // unlocked.
        this.isSubmitting = false;
    }

    @Override
    public HandlerRegistration addInvalidationHandler(final InvalidationHandler handler) {
        return ClientApp.getEventBus().addHandlerToSource(InvalidationEvent.TYPE, this, handler);
    }

    @Override
    public HandlerRegistration addValidationHandler(final ValidationHandler handler) {
        return ClientApp.getEventBus().addHandlerToSource(ValidationEvent.TYPE, this, handler);
    }

    /** Tracks input validity and enables or disables the submit button accordingly. */
    private class InputValidationHandler implements ValidationHandler, InvalidationHandler {

        @Override
        public void onInvalid(final InvalidationEvent event) {
            // A single invalid input is enough to mark the form invalid and disable submit, with
            // no recomputation.
            Html5FormPanel.this.isValid = CommonAppState.Is.No;
            if (Html5FormPanel.this.submitButton != null) {
                Html5FormPanel.this.submitButton.setEnabled(false);
            }
        }

        @Override
        public void onValid(final ValidationEvent event) {
            // One input becoming valid says nothing about the others, so all inputs are rechecked
            // before submit is re-enabled.
            computeValidation();
            if (isValid() && Html5FormPanel.this.submitButton != null) {
                Html5FormPanel.this.submitButton.setEnabled(true);
            }
        }

    }
}
