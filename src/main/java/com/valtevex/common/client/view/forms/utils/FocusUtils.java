/*
 * Sets or clears a widget's focus later, not at once: the command is queued on the GWT scheduler
 * and runs after the current browser event is handled.
 */
package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.FocusWidget;

public class FocusUtils {
	
	/**
	 * @param w
	 * @param focused
	 *            false-> defocus
	 */
	public static void setFocus(final FocusWidget w, final boolean focused) {
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			public void execute() {
				w.setFocus(focused);
			}
		});
	}
}
