/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.sharedutils;

import java.nio.charset.StandardCharsets;

/**
 * GWT-translatable URL helpers.
 */
public class URLUtils {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Percent-encodes the UTF-8 bytes of s, except the unreserved characters A-Z a-z 0-9 - _ . ~
	 * (RFC 3986); a space becomes %20. Usable for query parameter values and path segments.
	 */
	public static String encode(final String s) {
		StringBuilder b = new StringBuilder();
		for (byte by : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (by & 0xFF);
			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '_'
					|| c == '.' || c == '~') {
				b.append(c);
			} else {
				b.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xF));
			}
		}
		return b.toString();
	}
}
