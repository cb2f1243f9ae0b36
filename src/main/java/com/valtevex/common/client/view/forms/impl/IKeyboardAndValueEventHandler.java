package com.valtevex.common.client.view.forms.impl;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Event;

/**
 * Handles browser events (such as keyboard events) and value changes.
 */
public interface IKeyboardAndValueEventHandler extends ValueChangeHandler<String> {

	/**
	 * @param event the browser event
	 */
    void onBrowserEvent(Event event);
}
