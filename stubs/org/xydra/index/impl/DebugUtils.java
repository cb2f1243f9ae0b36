/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

/**
 * Debug string helpers. GWT-translatable.
 */
public class DebugUtils {

	/**
	 * @return s if it has at most maxLength characters, else its start cut so that together with a
	 *         trailing "..." it has maxLength characters
	 */
	public static String toLimited(final String s, final int maxLength) {
		if (s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, Math.max(0, maxLength - 3)) + "...";
	}
}
