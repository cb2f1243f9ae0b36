package com.valtevex.common.client.view.forms.locking.impl;

import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

/**
 * Locks widgets against editing: they get the CSS class locked, text boxes also become
 * read-only.
 */
public class LockUtils {

	/**
	 * lock injects the stylesheet first so that the locked class has rules in the page. unlock
	 * skips this because removing a class needs no stylesheet.
	 */
	public static void lock(final Widget w) {
		CommonResourceBundle.INSTANCE.css().ensureInjected();
		w.addStyleName(CommonResourceBundle.INSTANCE.css().locked());
		if(w instanceof TextBoxBase) {
			((TextBoxBase)w).setReadOnly(true);
		}
	}

	public static void unlock(final Widget w) {
		w.removeStyleName(CommonResourceBundle.INSTANCE.css().locked());
		if(w instanceof TextBoxBase) {
			((TextBoxBase)w).setReadOnly(false);
		}
	}

}
