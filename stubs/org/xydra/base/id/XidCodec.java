/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.id;

import org.xydra.base.Base;
import org.xydra.base.XId;

/**
 * Encodes any string into a valid id string and back. Letters, digits, '-' and '_' are kept; every
 * other char (also '.', so encoded ids fit into dot-separated file names) becomes "_xHHHH_" with
 * the four upper-case hex digits of the char. A '_' followed by 'x', and a first char that may not
 * start an id, are encoded too. E.g. "http://a.b" gives "http_x003A__x002F__x002F_a_x002E_b",
 * "1a" gives "_x0031_a". Strings without such sequences decode to themselves, so plain ids like
 * "_meta" stay unchanged. GWT-translatable.
 */
public class XidCodec {

	/**
	 * @param s any string
	 * @param maxLength the longest result; if the encoding is longer, it is cut after the last
	 *            whole encoded char that fits (so decoding gives a prefix of s)
	 * @return the encoded string, a valid id unless empty (when s is empty or not even its first char
	 *         fits)
	 */
	public static String encode(final String s, final int maxLength) {
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			final boolean keep = i == 0 ? Character.isLetter(c) || c == '_' && !nextIsX(s, i)
					: Character.isLetterOrDigit(c) || c == '-' || c == '_' && !nextIsX(s, i);
			final String token = keep ? String.valueOf(c) : escape(c);
			if (b.length() + token.length() > maxLength) {
				break;
			}
			b.append(token);
		}
		return b.toString();
	}

	private static boolean nextIsX(final String s, final int i) {
		return i + 1 < s.length() && s.charAt(i + 1) == 'x';
	}

	private static String escape(final char c) {
		final String hex = Integer.toHexString(c).toUpperCase();
		return "_x" + "0000".substring(hex.length()) + hex + "_";
	}

	/**
	 * @param s an encoded string (or any other)
	 * @return s with every "_xHHHH_" replaced by its char
	 */
	public static String decode(final String s) {
		final StringBuilder b = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			if (isEscape(s, i)) {
				b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 7;
			} else {
				b.append(s.charAt(i));
				i++;
			}
		}
		return b.toString();
	}

	private static boolean isEscape(final String s, final int i) {
		if (i + 7 > s.length() || s.charAt(i) != '_' || s.charAt(i + 1) != 'x' || s.charAt(i + 6) != '_') {
			return false;
		}
		for (int k = i + 2; k < i + 6; k++) {
			if (Character.digit(s.charAt(k), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the id of {@link #encode(String, int)}, or null if that is empty
	 */
	public static XId encodeAsXId(final String s, final int maxLength) {
		final String encoded = encode(s, maxLength);
		return encoded.length() == 0 ? null : Base.toId(encoded);
	}

}
