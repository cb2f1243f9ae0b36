/*
 * Holds the logic shared by the HTML5 text box and text area: validation through a
 * CalculateValidationHelper, validation messages through a ShowValidationMessageHelper, optional
 * suggestions, autofocus, autocomplete and form submission on Enter. The constructor sinks the
 * browser events these pieces need on the owning widget, and that widget then forwards each
 * browser event here after its own handling. While a suggestion list is open, events go only to
 * the SuggestionManager. Otherwise Enter and Down keys are handled here, and the event then
 * reaches the message helper. The isShowingSuggestions flag is kept current by the manager's show
 * and hide events, which suggestValuesFrom registers for.
 */
package com.valtevex.common.client.view.forms.impl;

import com.valtevex.common.client.util.SuggestionDisplay;
import com.valtevex.common.client.view.forms.AutofocusManager;
import com.valtevex.common.client.view.forms.Html5DomUtil;
import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.valtevex.common.client.view.forms.activation.H5Activation;
import com.valtevex.common.client.view.forms.placeholder.IPlaceholderSupport;
import com.valtevex.common.client.view.forms.suggestion.HideSuggestionEvent;
import com.valtevex.common.client.view.forms.suggestion.HideSuggestionHandler;
import com.valtevex.common.client.view.forms.suggestion.ShowSuggestionEvent;
import com.valtevex.common.client.view.forms.suggestion.ShowSuggestionHandler;
import com.valtevex.common.client.view.forms.suggestion.impl.SuggestionManager;
import com.valtevex.common.client.view.forms.utils.EventUtil;
import com.valtevex.common.client.view.forms.validation.InvalidationHandler;
import com.valtevex.common.client.view.forms.validation.ValidationHandler;
import com.valtevex.common.client.view.forms.validation.impl.CalculateValidationHelper;
import com.valtevex.common.client.view.forms.validation.impl.ShowValidationMessageHelper;
import com.valtevex.common.shared.validation.IStringValidator;
import com.valtevex.common.shared.validation.ValidationMessage;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.web.bindery.event.shared.HandlerRegistration;

import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * NON-DOM-related stuff needed in common between TextBox and TextArea.
 * <ul>
 * <li>super.onBrowserEvent(event) have to be called BEFORE
 * textPart.onBrowserEvent(event)</li>
 * </ul>
 * 
 */
class Html5TextBoxAndAreaPart<T extends TextBoxBase & IPlaceholderSupport> extends H5Activation<T> implements
IHtml5TextInput, ShowSuggestionHandler, HideSuggestionHandler {

	private static final Logger log = LoggerFactory.getLogger(Html5TextBoxAndAreaPart.class);

	private Html5FormPanel form;
	private final CalculateValidationHelper validationHelper;
	private final ShowValidationMessageHelper showValidationMessageHelper;

	/**
	 * True for the text box and false for the text area; it is read only on an Enter keydown.
	 */
	private final boolean submitOnEnter;
	private SuggestionDisplay suggestionDisplay;
	private SuggestionManager suggestionManager;
	/**
	 * Set and cleared by onShowSuggestion and onHideSuggestion; it decides whether onBrowserEvent
	 * routes events to the suggestion manager.
	 */
	private boolean isShowingSuggestions;

	@RequireConf("x-debugMode")
	public Html5TextBoxAndAreaPart(T gwtTextBoxBase, boolean submitOnEnter, boolean simulatePlaceholder, boolean simulateValidation) {
		super(gwtTextBoxBase, simulatePlaceholder);
		this.submitOnEnter = submitOnEnter;
		this.validationHelper = new CalculateValidationHelper(this, simulateValidation);
		this.showValidationMessageHelper = new ShowValidationMessageHelper(this);
		// Combines the bits needed here (key up) with those of the activation base and the message
		// helper. Sinking them makes the browser deliver these events to the widget's
		// onBrowserEvent.
		int eventBits = 0;
		eventBits |= Event.ONKEYUP;
		eventBits |= super.getEventsToSink();
		eventBits |= this.showValidationMessageHelper.getEventsToSink();
		// Reads the x-debugMode configuration key, so the configuration must provide it before any
		// of these widgets is built.
		boolean debugMode = Env.get().conf().getBoolean("x-debugMode"); // If true, enables eventBits for logging
		if (debugMode) {
			eventBits |= 0x7ffff8f;
		}
		getTextBoxBase().sinkEvents(eventBits);
	}

	@Override
	public void addValidator(Integer order, IStringValidator validator) {
		this.validationHelper.addValidator(order, validator);
	}

	@Override
	public Html5FormPanel getForm() {
		return this.form;
	}

	@Override
	public String getType() {
		return this.validationHelper.getType();
	}

	@Override
	public ValidationMessage computeValidation() {
		return this.validationHelper.computeValidation();
	}

	@Override
	public boolean isRequired() {
		return this.validationHelper.isRequired();
	}

	@Override
	@RequireConf("x-debugMode")
	public void onBrowserEvent(Event event) {
		boolean debugMode = Env.get().conf().getBoolean("x-debugMode");
		if (debugMode) {
			log.info("'''INPUT: " + EventUtil.dumpEvent(event));
		}

		// call super FIRST
		super.onBrowserEvent(event);

		// if suggestion box is open, suggestionManager handles the event
		if (this.isShowingSuggestions()) {
			// The manager receives the event instead of the key handling and message helper below,
			// so Enter and the arrow keys act on the open list.
			this.suggestionManager.onBrowserEvent(event);
		} else {
			
			int eventType = DOM.eventGetType(event);

			switch (eventType) {
			case Event.ONKEYDOWN: {
				switch (event.getKeyCode()) {
				case KeyCodes.KEY_ENTER:
					// Stopping propagation and preventing the default keep the browser from also
					// acting on Enter once the form has been asked to submit.
					if (this.submitOnEnter && !isShowingSuggestions()) {
						getForm().tryToSubmit(this);
						event.stopPropagation();
						event.preventDefault();
					}
					break;
				case KeyCodes.KEY_DOWN:
					// open the suggestion box if the user hits the down-arrow
					if (this.suggestionManager != null) {
						// Passes an empty query. suggestionManager is null until suggestValuesFrom
						// has run, so without suggestions the Down key does nothing here.
						this.suggestionManager.showSuggestions("");
					}
					break;
				default:
					break;
				}
			}
			}
			// Reached for every event type, not only keydown, whenever no suggestion list is open.
			this.showValidationMessageHelper.onBrowserEvent(event);
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		this.validationHelper.onLoad();
	}

	@Override
	public void reset() {
		super.reset();
		// The text is cleared after the base reset and before the helper resets, so the helpers
		// are reset with the field already empty.
		getTextBoxBase().setText(""); // never null!
		this.showValidationMessageHelper.reset();
		if (this.suggestionManager != null) {
			this.suggestionManager.reset();
		}
		this.validationHelper.reset();
	}

	public void setAutofocus(boolean autofocus) {
		AutofocusManager.setAutofocusWidget(getTextBoxBase(), autofocus);
	}

	public void setAutofocus(String attributeValue) {
		// Only the value autofocus or an empty string turns autofocus on; any other value leaves
		// it unchanged, and a null argument fails on equals.
		if (attributeValue.equals("autofocus") || attributeValue.equals("")) {
			setAutofocus(true);
		}
	}

	@Override
	public void setForm(Html5FormPanel html5FormPanel) {
		this.form = html5FormPanel;
	}

	@Override
	public void setRequired(boolean required) {
		this.validationHelper.setRequired(required);
	}

	public void setRequired(String attributeValue) {
		this.validationHelper.setRequired(attributeValue);
	}

	public void setType(String type) {
		this.validationHelper.setType(type);
	}

	public void onBeforeRemoveFromParent() {
		this.showValidationMessageHelper.onBeforeRemoveFromParent();
	}

	@Override
	public void activateValidationWarnings() {
		this.showValidationMessageHelper.activateValidationWarnings();
	}

	public void setAutocomplete(String onOrOff) {
		// Example: null, an empty string, on or ON count as on and leave the element untouched,
		// while off in any case sets the autocomplete property to off. Any other value trips the
		// assertion when assertions are enabled and is otherwise treated as off.
		boolean on = onOrOff == null || onOrOff.equals("") || onOrOff.equalsIgnoreCase("on");
		assert on || onOrOff.equalsIgnoreCase("off") : "autocomplete must be '','on' or 'off'";
		if (!on) {
			Html5DomUtil.setPropertyString(getTextBoxBase(), "autocomplete", "off");
		}
	}

	@Override
	public HandlerRegistration addValidationHandler(ValidationHandler handler) {
		return this.validationHelper.addValidationHandler(handler);
	}

	@Override
	public HandlerRegistration addInvalidationHandler(InvalidationHandler handler) {
		return this.validationHelper.addInvalidationHandler(handler);
	}

	/**
	 * @return true if suggestions are currently being shown
	 */
	@Override
	public boolean isShowingSuggestions() {
		return this.isShowingSuggestions;
	}

	@Override
	public void suggestValuesFrom(SuggestOracle oracle) {		
		// Each call builds a new display and manager and adds the display to the RootPanel. The
		// manager reports show and hide events back to this part, and the widget's value changes
		// are routed to onValueChange.
		this.suggestionDisplay = new SuggestionDisplay();
		this.suggestionDisplay.setEnabled(true);
		RootPanel.get().add(this.suggestionDisplay);
		this.suggestionManager = new SuggestionManager(oracle, this.base, this.suggestionDisplay);
		this.suggestionManager.addShowSuggestionHandler(this);
		this.suggestionManager.addHideSuggestionHandler(this);
		getTextBoxBase().addValueChangeHandler(this);		
	}

	@Override
	public void onShowSuggestion(ShowSuggestionEvent event) {
		log.trace("is showing suggestions");
		this.isShowingSuggestions = true;
	}

	@Override
	public void onHideSuggestion(HideSuggestionEvent event) {
		log.trace("is not showing suggestions");
		this.isShowingSuggestions = false;
	}

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		// Base handling runs first; the manager sees the change only when suggestValuesFrom has
		// configured one.
		super.onValueChange(event);
		if (this.suggestionManager != null) {
			this.suggestionManager.onValueChange(event);
		}
	}
	
	public void onUnload() {
		validationHelper.onUnload();
	}

	public void setSuggestionsEnabled(boolean enabled) {
		// Precondition: suggestValuesFrom must have run, otherwise this fails the assertion or
		// throws on the null manager.
		assert suggestionManager!=null;
		suggestionManager.setEnabled(enabled);		
	}
}
