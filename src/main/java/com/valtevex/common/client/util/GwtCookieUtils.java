package com.valtevex.common.client.util;

import com.google.gwt.user.client.Cookies;

import java.util.Date;

/**
 * Cookie helpers for the client.
 */
public class GwtCookieUtils {

	/**
	 * Sets a cookie that expires after the given number of seconds.
	 */
	public static void setCookie(final String name, final String value, final long expiresInSeconds) {
		// Seconds to milliseconds, e.g. 3600 gives an expiry one hour ahead.
		Cookies.setCookie(name, value, new Date(new Date().getTime() + expiresInSeconds * 1000));
	}

}
