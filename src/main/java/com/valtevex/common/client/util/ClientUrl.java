package com.valtevex.common.client.util;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;

/**
 * A mutable URL, split into protocol, host (with port), path, query string and hash; the query
 * string and the hash are kept without their leading '?' and '#'.
 */
public class ClientUrl {

	/**
	 * @return the URL of the current page
	 */
	public static ClientUrl fromCurrentLocation() {
		final ClientUrl u = new ClientUrl();
		u.protocol = Window.Location.getProtocol();
		u.host = Window.Location.getHost();
		u.path = Window.Location.getPath();
		// A null query string or hash becomes "", which toString and addQueryParamAndEncodeValue
		// rely on.
		u.queryString = withoutFirstChar(Window.Location.getQueryString(), '?');
		u.hash = withoutFirstChar(Window.Location.getHash(), '#');
		return u;
	}

	private static String withoutFirstChar(final String s, final char c) {
		// Removes only one leading c; text without it is kept unchanged.
		return s == null ? "" : s.length() > 0 && s.charAt(0) == c ? s.substring(1) : s;
	}

	/** e.g. "http:" */
	private String protocol;

	/** e.g. "example.com:8080" */
	private String host;

	private String path;

	private String queryString;

	private String hash;

	public void setPath(final String path) {
		this.path = path;
	}

	public void setQueryString(final String queryString) {
		this.queryString = queryString;
	}

	public void setHash(final String hash) {
		this.hash = hash;
	}

	/**
	 * Appends <code>name=value</code> to the query string, the value URL-encoded; a null value
	 * (e.g. absent console logs in a crash report) gives an empty one.
	 */
	public void addQueryParamAndEncodeValue(final String name, final String value) {
		// Only the value is encoded; the name goes in as given. The query string must not be null.
		this.queryString = (this.queryString.length() == 0 ? "" : this.queryString + "&") + name + "="
		        + (value == null ? "" : URL.encodeQueryString(value));
	}

	/**
	 * @return the query string without '?', e.g. "a=1&b=2"; "" if there is none
	 */
	public String getQueryString() {
		return this.queryString;
	}

	/**
	 * @return the full URL
	 */
	@Override
	public String toString() {
		// Separators are added only for non-empty parts; protocol, host and path are joined as
		// stored.
		return this.protocol + "//" + this.host + this.path
		        + (this.queryString.length() == 0 ? "" : "?" + this.queryString)
		        + (this.hash.length() == 0 ? "" : "#" + this.hash);
	}

}
