package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.event.dom.client.KeyCodes;

/**
 * Key code helpers for key down/up events.
 */
public class KeyUtils {

	/**
	 * @return true if the key types a character (letters, digits, space, number pad, punctuation);
	 *         false for control keys such as Enter, Tab, Backspace, Delete, arrows, modifiers and
	 *         function keys
	 */
	public static boolean producesText(final int keyCode) {
		// Only the key code is checked and modifiers are ignored, so Ctrl+A or Alt+5 also count as
		// producing text.
		return keyCode == KeyCodes.KEY_SPACE
		        || keyCode >= KeyCodes.KEY_ZERO && keyCode <= KeyCodes.KEY_NINE
		        || keyCode >= KeyCodes.KEY_A && keyCode <= KeyCodes.KEY_Z
		        // number pad digits and operators
		        || keyCode >= KeyCodes.KEY_NUM_ZERO && keyCode <= KeyCodes.KEY_NUM_DIVISION
		        // ; = - (Firefox codes)
		        || keyCode == 59 || keyCode == 61 || keyCode == 173
		        // ; = , - . / ` and [ \ ] '
		        || keyCode >= 186 && keyCode <= 192 || keyCode >= 219 && keyCode <= 222;
	}

}
