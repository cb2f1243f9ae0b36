/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.restless.RestlessUtils;

/**
 * Servlet helpers for headers, parameters and cookies.
 */
public class ServletUtils {

	/** Sets status 200 and the content type (UTF-8), see {@link #headers(HttpServletResponse, int, int, String)}. */
	public static void headers(final HttpServletResponse res, final String contentType) {
		headers(res, HttpServletResponse.SC_OK, -1, contentType);
	}

	/**
	 * @param res to set the headers on
	 * @param status HTTP status
	 * @param cacheSecs how long clients may cache the answer; 0 = never, negative = no cache header
	 * @param contentType e.g. 'text/html'; the character encoding is UTF-8
	 */
	public static void headers(final HttpServletResponse res, final int status, final int cacheSecs,
			final String contentType) {
		res.setStatus(status);
		res.setContentType(contentType);
		res.setCharacterEncoding("utf-8");
		if (cacheSecs == 0) {
			res.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
			res.setDateHeader("Expires", 0);
		} else if (cacheSecs > 0) {
			res.setHeader("Cache-Control", "max-age=" + cacheSecs);
		}
	}

	/** @return cookie name to value */
	public static Map<String, String> getCookiesAsMap(final HttpServletRequest req) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (req.getCookies() != null) {
			for (Cookie c : req.getCookies()) {
				map.put(c.getName(), c.getValue());
			}
		}
		return map;
	}

	/** @return header name to all its values */
	public static Map<String, List<String>> getHeadersAsMap(final HttpServletRequest req) {
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (String name : Collections.list(req.getHeaderNames())) {
			map.put(name, Collections.list(req.getHeaders(name)));
		}
		return map;
	}

	/** @return the request URL with its query string, if any */
	public static String getPageUri(final HttpServletRequest req) {
		return RestlessUtils.getFullRequestUri(req);
	}

	/** @return parameter name to its first value */
	public static Map<String, String> getRequestparametersAsMap(final HttpServletRequest req) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
			map.put(e.getKey(), e.getValue().length == 0 ? null : e.getValue()[0]);
		}
		return map;
	}

	/**
	 * @param query e.g. 'a=1&b=x%20y'
	 * @return a modifiable map of the URL-decoded (UTF-8) keys and values; a key without '=' gets ""
	 */
	public static Map<String, String> parseQueryString(final String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		return map;
	}

}
