package com.valtevex.common.client.view.forms.placeholder.impl;

import com.valtevex.common.client.view.forms.Html5DomUtil;
import com.valtevex.common.client.view.forms.locking.impl.H5Lockable;
import com.valtevex.common.client.view.forms.placeholder.IPlaceholderSupport;
import com.valtevex.common.client.view.forms.utils.KeyUtils;
import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.TextBoxBase;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Show grey text in an text field, if the field is empty. Delete
 * the grey text and letter the new input appear in black if somebody starts to type.
 */
public class H5Placeholder<T extends TextBoxBase & IPlaceholderSupport> extends H5Lockable<T>
		implements IPlaceholderSupport {
	private static final Logger log = LoggerFactory.getLogger(H5Placeholder.class);
	
	/**
	 * Which events to sink in case we simulate placeholder
	 */
	public static final int[] PLACEHOLDER_EVENTS = new int[] {
			/* */
			Event.ONKEYDOWN, //
			Event.ONKEYUP, //
			Event.ONPASTE, //
			Event.ONCHANGE, //
			Event.ONCLICK, //
			Event.ONDBLCLICK, //
			Event.ONFOCUS//
	};
	
	/**
	 * In {@link #lastFiredValue} we remember the last fired value to avoid
	 * duplicates.
	 */
	private String lastFiredValue = null;
	
	/** text shown while the field holds no user text */
	private String placeholderText = "";
	
	/** true to simulate the placeholder instead of using the html5 property */
	private final boolean simulatePlaceholder;
	
	/**
	 * The field is in exactly one of these states; Placeholder means the shown text is not user
	 * input.
	 */
	public enum State {
		/**
		 * Placeholder text is shown.
		 */
		Placeholder,
		/* */
		Usertyped,
		/**/
	};
	
	/**
	 * Current internal state of this placeholder.
	 */
	private State state;
	
	/**
	 * @param base textbox base to attach to
	 * @param simulatePlaceholder maybe use javascriptical simulation of placeholder
	 *            instead of html5 property
	 */
	public H5Placeholder(final T base, final boolean simulatePlaceholder) {
		super(base);
		CommonResourceBundle.INSTANCE.css().ensureInjected();
		this.simulatePlaceholder = simulatePlaceholder;
		// A new field starts empty, so it begins in placeholder state.
		setToInitialPlaceholderState();
	}
	
	private void fireValueChangeEventIfValueChangeFromLastTime(final String userTypedText) {
		// Repeated key and change events for the same text must not fire duplicate value change
		// events.
		if(this.lastFiredValue != null && this.lastFiredValue.equals(userTypedText)) {
			/* we fired the same value lately already? */
			return;
		}
		
		this.lastFiredValue = userTypedText;
		// The event is fired with the text box as source, so listeners see the widget, not this
		// helper.
		ValueChangeEvent.fire(getTextBoxBase(), userTypedText);
	}
	
	/** see {@link TextBoxBase} */
	@Override
	protected int getEventsToSink() {
		int r = 0;
		/* superclass */
		r |= super.getEventsToSink();
		// With the native html5 placeholder no extra events are needed; only the simulation
		// listens to them.
		if(this.simulatePlaceholder) {
			for(int i = 0; i < PLACEHOLDER_EVENTS.length; i++) {
				r |= PLACEHOLDER_EVENTS[i];
			}
		} else {
			/* do nothing */
		}
		return r;
	}
	
	public String getPlaceholder() {
		return this.placeholderText;
	}
	
	/**
	 * Treat the content of this form element simply as a string.
	 * 
	 * @return the raw text of the underlying text box, which may be the shown
	 *         placeholder text
	 * 
	 */
	@Override
	public String getRawText() {
		// In placeholder state this returns the placeholder text itself; use getUsertypedText for
		// real input.
		return ((IPlaceholderSupport) this.base).getRawText();
	}
	
	public String getText() {
		return getUsertypedText();
	}
	
	/**
	 * @return an empty string if a placeholder is displayed or the actual user text
	 *         if there is usertyped input
	 */
	public String getUsertypedText() {
		// With the native html5 placeholder the box holds only user text, whatever the state.
		if(this.simulatePlaceholder == false) {
			return getRawText();
		}
		// Placeholder state yields an empty string even though the box shows the placeholder text.
		switch (this.state) {
		case Placeholder:
			return "";
		case Usertyped:
			return getRawText();
		default:
			throw new AssertionError();
		}
	}
	
	private boolean hasNonEmptyPlaceholderText() {
		assert this.placeholderText != null;
		return this.placeholderText.length() > 0;
	}
	
	/**
	 * go back to placeholder state and forget the last fired value
	 */
	private void setToInitialPlaceholderState() {
		this.lastFiredValue = null;
		this.state = State.Placeholder;
	}
	
	/**
	 * Set cursor pos to 0 and focus the text box.
	 */
	private void moveCursorToFront() {
		getTextBoxBase().setCursorPos(0);
		getTextBoxBase().setFocus(true);
	}
	
	/**
	 * See {@link TextBoxBase#onBrowserEvent(com.google.gwt.user.client.Event)}
	 */
	protected void onBrowserEvent(final Event event) {
		// With native placeholders the browser handles everything, so all events are ignored.
		if(this.simulatePlaceholder == false) {
			return;
		}
		
		if(log.isTraceEnabled()) {
			log.trace("H5PlaceH event " + event.getType() + " in state = " + this.state);
		}
		
		final int type = DOM.eventGetType(event);
		if(this.state == State.Placeholder) {
			
			switch (type) {
			
			case Event.ONCLICK:
			case Event.ONDBLCLICK:
			case Event.ONFOCUS:
				/* keep the cursor in front and restore the placeholder text if altered */
				selectNothing();
				moveCursorToFront();
				// Deferred so the browser finishes its own handling of the event before the text
				// is checked and restored.
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
					
					@Override
					public void execute() {
						placeholderTextRepairIfAltered();
					}
				});
				break;
			
			case Event.ONKEYDOWN:
				/* is typing a "normal" character way of typing? */
				if(KeyUtils.producesText(event.getKeyCode())) {
					/*
					 * Someone is typing text, so switch to user input.
					 */
					switchToUserInputAndRemovePlaceholderText();
				} else {
					// Non-text keys such as arrows or backspace are swallowed so they cannot move
					// the cursor into or edit the placeholder text; tab still lets focus leave.
					if(event.getKeyCode() == KeyCodes.KEY_TAB) {
						/* if tab is pressed, allow the tab */
					} else {
						event.stopPropagation();
						event.preventDefault();
						return;
					}
				}
				break;
			
			case Event.ONKEYUP:
				// Tab arriving here means focus moved into this field, so position the cursor as
				// on focus.
				if(event.getKeyCode() == KeyCodes.KEY_TAB) {
					
					onGetFocus();
				} else if(KeyUtils.producesText(event.getKeyCode())) {
					
					// By key up the key down has already switched to Usertyped, so the raw text is
					// the typed input.
					fireValueChangeEventIfValueChangeFromLastTime(getRawText());
				}
				// Return rather than break; nothing follows the switch, so both behave the same.
				return;
			
			/* end case Event.ONKEYUP */
			
			case Event.ONPASTE:
				// Pasted text must not be appended to the placeholder, so clear it first.
				switchToUserInputAndRemovePlaceholderText();
				break;
			
			default:
				break;
			}
			
		} else {
			assert this.state == State.Usertyped;
			/* possible events which can result in 'empty field' */
			switch (type) {
			
			case Event.ONKEYUP:
			case Event.ONCHANGE:
			case Event.ONFOCUS:
				// These events can leave the field empty; an empty field falls back to showing the
				// placeholder.
				String s = getText();
				if(s.isEmpty()) {
					// field has been emptied
					this.state = State.Placeholder;
					renderState();
					// Fired as an empty string, since placeholder state has no user value.
					fireValueChangeEventIfValueChangeFromLastTime("");
				} else {
					fireValueChangeEventIfValueChangeFromLastTime(s);
				}
				break;
			
			default:
				break;
			}
			
		}
	}
	
	/**
	 * Handler that will be called when the widget is focused.
	 */
	protected void onGetFocus() {
		log.warn("getting focus");
		// In user state all text is selected so typing replaces it.
		if(this.state == State.Usertyped) {
			/* cursor stuff. */
			selectAll();
		}
		moveCursorToFront();
	}
	
	/**
	 * See: {@link Widget#onLoad}.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		// Styling and placeholder text are only applied once the widget is on the page, and only
		// in simulation.
		if(this.simulatePlaceholder) {
			renderState();
		}
	}
	
	private void placeholderTextRepairIfAltered() {
		String foundText = getRawText();
		// A field in placeholder state must show exactly the placeholder; any other text is
		// overwritten.
		if(!foundText.equals(getPlaceholder())) {
			log.info("autorepair placeholder text");
			placeholderTextShow();
		}
	}
	
	private void placeholderTextShow() {
		((IPlaceholderSupport) getTextBoxBase()).setRawText(getPlaceholder());
		moveCursorToFront();
	}
	
	/**
	 * Given the current state, make the widget look accordingly.
	 * If the state is {@link State#Placeholder}, then set the placeholder text to
	 * the field (without firing a valueChangeEvent).
	 */
	private void renderState() {
		switch (this.state) {
		
		case Placeholder:
			// Placeholder styling and disabled spell checking keep the hint text from looking like
			// input.
			getTextBoxBase().addStyleName(CommonResourceBundle.INSTANCE.css().placeholder());
			getTextBoxBase().getElement().setAttribute("spellcheck", "false");
			
			/*
			 * Set text within textBoxBase to the placeholder text, deferred until the
			 * current event has been handled, unless text was set or typed meanwhile.
			 */
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				@Override
				public void execute() {
					if(H5Placeholder.this.state == State.Placeholder) {
						placeholderTextShow();
					}
				}
			});
			
			break;
		
		case Usertyped:
			getTextBoxBase().removeStyleName(CommonResourceBundle.INSTANCE.css().placeholder());
			getTextBoxBase().getElement().removeAttribute("spellcheck");
			break;
		}
		
	}
	
	/**
	 * reset this Lockable
	 */
	@Override
	protected void reset() {
		super.reset();
		// In html5 mode only the lock reset applies.
		if(this.simulatePlaceholder == false) {
			// html5 takes care of placeholder
			return;
		}
		// Fire the empty value before forgetting lastFiredValue so listeners learn the field was
		// cleared.
		fireValueChangeEventIfValueChangeFromLastTime("");
		setToInitialPlaceholderState();
		renderState();
	}
	
	private void selectAll() {
		getTextBoxBase().setSelectionRange(0, ((IPlaceholderSupport) getTextBoxBase()).getRawText().length());
	}
	
	private void selectNothing() {
		if(getTextBoxBase().getSelectionLength() > 0) {
			getTextBoxBase().setSelectionRange(0, 0);
		}
	}
	
	/**
	 * Set the hint-text that will be displayed in this {@link TextBox} while it
	 * holds no user text.
	 * 
	 * @param placeholderText this text will be displayed; null is treated as an
	 *            empty string
	 * 
	 */
	public void setPlaceholder(final String placeholderText) {
		// Stored as an empty string for null, keeping hasNonEmptyPlaceholderText free of null
		// checks.
		this.placeholderText = placeholderText != null ? placeholderText : "";
		if(this.simulatePlaceholder == false) {
			// help html5 in setting the placeholder text
			Html5DomUtil.setPropertyString(getTextBoxBase(), "placeholder", this.placeholderText);
		}
	}
	
	@Override
	public void setRawText(String text) {
		((IPlaceholderSupport) getTextBoxBase()).setRawText(text);
	}
	
	/**
	 * Set the value of this {@link TextBox} to be displayed visibly on the page.
	 * 
	 * @param value this text will be displayed; null or empty shows the placeholder.
	 */
	public void setText(final String value) {
		if(log.isTraceEnabled()) {
			log.trace("setText " + value);
		}
		
		/* avoid 'null' text */
		final String text = value != null ? value : "";
		switch (this.state) {
		
		case Placeholder:
			// Setting text from code changes state without firing a value change event.
			if(text.length() > 0) {
				/*
				 * if not empty, switch to usertyped input (but without valueChange event
				 * firing)
				 */
				this.state = State.Usertyped;
				setRawText(text);
				renderState();
			} else {
				/* don't do anything */
			}
			break;
		case Usertyped:
			// An empty value brings back the placeholder; renderState writes the hint text
			// deferred.
			if(text.length() == 0) {
				/*
				 * Show the placeholder, because the new input is an empty string.
				 */
				this.state = State.Placeholder;
				setRawText("");
				renderState();
			} else {
				setRawText(text);
				// Unlike the Placeholder branch, an update in user state does fire a value change
				// event.
				fireValueChangeEventIfValueChangeFromLastTime(text);
			}
			break;
		
		default:
			throw new AssertionError();
		
		}
	}
	
	public void setValue(final String value) {
		setText(value);
	}
	
	private void switchToUserInputAndRemovePlaceholderText() {
		// Guarded so a paste or keystroke in user state never wipes existing input.
		if(this.state == State.Placeholder) {
			this.state = State.Usertyped;
			setRawText("");
			renderState();
		}
	}
	
	/**
	 * remove spaces before and after the text
	 */
	private void trimContent() {
		((IPlaceholderSupport) getTextBoxBase()).setRawText(((IPlaceholderSupport) getTextBoxBase()).getRawText().trim());
	}
	
}
