package com.valtevex.common.client.view.forms;

import com.valtevex.common.client.view.forms.utils.FocusUtils;
import com.google.gwt.user.client.ui.FocusWidget;

/**
 * The HTML5 autofocus attribute for widgets built after the page has loaded, when browsers no
 * longer apply it by themselves.
 */
public class AutofocusManager {

	/**
	 * @param autofocus if true, sets the attribute "autofocus" and focuses the widget once the
	 *            current event is handled; if false, removes the attribute
	 */
	public static void setAutofocusWidget(final FocusWidget w, final boolean autofocus) {
		if(autofocus) {
			// The attribute is set before focusing, so it is present when the focus moves.
			w.getElement().setAttribute("autofocus", "autofocus");
			FocusUtils.setFocus(w, true);
		} else {
			// Removing the attribute does not take focus away from the widget.
			w.getElement().removeAttribute("autofocus");
		}
	}

}
