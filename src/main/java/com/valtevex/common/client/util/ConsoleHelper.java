package com.valtevex.common.client.util;

/**
 * Calls to the browser's <code>console</code>; nothing happens where it is missing.
 */
public class ConsoleHelper {

	/**
	 * Starts the console timer of that name (<code>console.time</code>).
	 */
	public static native void timeStart(String name) /*-{
		if ($wnd.console && $wnd.console.time) {
			$wnd.console.time(name);
		}
	}-*/;

}
