package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.user.client.Event;

/**
 * Handles key down, key up and key press browser events.
 */
public interface IHandleAllKeyEvents {
	
	void onKeyDown(Event evt);
	
	void onKeyUp(Event evt);
	
	/**
	 * @param evt
	 */
	void onKeyPressed(Event evt);
	
}
