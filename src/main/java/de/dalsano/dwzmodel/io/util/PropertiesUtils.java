/*
 * Reads numeric settings from Properties and falls back to a default when the value cannot be
 * parsed.
 */
package de.dalsano.dwzmodel.io.util;

import java.util.Properties;

public class PropertiesUtils {

	public static long getPropertyAsLong(Properties props, String key, long defaultValue) {
		// A missing key gives null, and parsing null throws NumberFormatException. So absent and
		// non-numeric values both yield the default; for example "12" gives 12 and "abc" gives the
		// default.
		String valStr = props.getProperty(key);
		try {
			return Long.parseLong(valStr);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int getPropertyAsInt(Properties props, String key, int defaultValue) {
		String valStr = props.getProperty(key);
		try {
			return Integer.parseInt(valStr);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
