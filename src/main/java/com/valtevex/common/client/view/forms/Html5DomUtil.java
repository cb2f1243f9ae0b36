package com.valtevex.common.client.view.forms;

import com.google.gwt.user.client.ui.Widget;

/**
 * Sets HTML5 properties on the DOM element of a widget.
 */
public class Html5DomUtil {

	/**
	 * Whether the placeholder attribute is simulated.
	 */
	public static final boolean SIMULATE_PLACEHOLDER = true;
	
	/**
	 * Whether validation is simulated.
	 */
	public static final boolean SIMULATE_VALIDATION = true;
	
	/**
	 * Static, so Html5DomUtilPolyfill hides rather than overrides this method. Callers pick the
	 * property or attribute variant by the class they name.
	 */
	public static void setPropertyBoolean(Widget w, String name, boolean value) {
		w.getElement().setPropertyBoolean(name, value);
	}
	
	public static void setPropertyString(Widget w, String name, String value) {
		w.getElement().setPropertyString(name, value);
	}
	
}
