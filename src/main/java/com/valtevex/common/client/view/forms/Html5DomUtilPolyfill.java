package com.valtevex.common.client.view.forms;

import com.google.gwt.user.client.ui.Widget;

/**
 * Polyfill for {@link Html5DomUtil} that sets plain DOM attributes instead of
 * DOM properties.
 */
public class Html5DomUtilPolyfill extends Html5DomUtil {
	
	/**
	 * Adds the attribute (with its own name as value) if value is true,
	 * removes it otherwise.
	 * 
	 * @param w
	 * @param name
	 * @param value
	 */
	public static void setPropertyBoolean(Widget w, String name, boolean value) {
		if(value) {
			// The name doubles as the value, following the HTML boolean-attribute form
			// required="required". Presence alone means true, and removal means false.
			w.getElement().setAttribute(name, name);
		} else {
			w.getElement().removeAttribute(name);
		}
	}
	
	public static void setPropertyString(Widget w, String name, String value) {
		// Hides the superclass method, so calls through Html5DomUtil still set the DOM property.
		w.getElement().setAttribute(name, value);
	}
	
}
