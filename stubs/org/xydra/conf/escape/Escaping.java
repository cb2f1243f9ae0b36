/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf.escape;

/**
 * Java-style unicode escapes (backslash, 'u', four hex digits).
 */
public class Escaping {

	/**
	 * Decode the four hex digits of a unicode escape.
	 *
	 * @param s
	 * @param start index of the first hex digit (just after the 'u')
	 * @param out receives the decoded char
	 * @return the number of chars consumed from s: 4, or 0 (nothing appended) if s has no four hex
	 *         digits at start
	 */
	public static int materializeUnicode(final String s, final int start, final StringBuilder out) {
		if (start + 4 > s.length()) {
			return 0;
		}
		int c = 0;
		for (int i = start; i < start + 4; i++) {
			int digit = Character.digit(s.charAt(i), 16);
			if (digit < 0) {
				return 0;
			}
			c = c * 16 + digit;
		}
		out.append((char) c);
		return 4;
	}

	/**
	 * @param s
	 * @return every char of s as a unicode escape, e.g. "\r\n" gives "\u000D\u000A"
	 */
	public static String toCodepoints(final String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			String hex = Integer.toHexString(s.charAt(i)).toUpperCase();
			b.append("\\u");
			for (int pad = hex.length(); pad < 4; pad++) {
				b.append('0');
			}
			b.append(hex);
		}
		return b.toString();
	}

}
