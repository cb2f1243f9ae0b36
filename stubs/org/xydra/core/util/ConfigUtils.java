/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.util;

import org.xydra.conf.IConfig;

/**
 * Helpers for reading {@link IConfig}.
 */
public class ConfigUtils {

	/**
	 * @return true if the key is defined and its value is true (a Boolean or the string "true");
	 *         false if it is undefined
	 */
	public static boolean isTrue(final IConfig conf, final String key) {
		final Boolean b = conf.tryToGetAs(key, Boolean.class);
		return b != null && b;
	}

}
