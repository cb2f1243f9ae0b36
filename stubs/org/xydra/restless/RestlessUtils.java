/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for request URLs and parameter values.
 */
public class RestlessUtils {

	/** @return the request URL with its query string, if any */
	public static String getFullRequestUri(final HttpServletRequest req) {
		StringBuffer uri = req.getRequestURL();
		if (req.getQueryString() != null) {
			uri.append('?').append(req.getQueryString());
		}
		return uri.toString();
	}

	/** @return true if the parameter value is neither null nor empty */
	public static boolean isUrlParameterSet(final String value) {
		return value != null && value.length() > 0;
	}

	/** @throws NumberFormatException if the value is null or no int */
	public static int getUrlParameterAsInt(final String value) {
		return Integer.parseInt(value);
	}

	/** @throws NumberFormatException if the value is null or no long */
	public static long getUrlParameterAsLong(final String value) {
		return Long.parseLong(value);
	}

}
