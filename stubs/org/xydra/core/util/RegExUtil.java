/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.util;

/**
 * Builds pieces of java.util.regex patterns.
 */
public class RegExUtil {

	private static final String SPECIAL = "\\^$.|?*+()[]{}";

	/**
	 * @return s with a backslash before each regex meta character, so it matches literally, e.g.
	 *         "a.b*" gives "a\.b\*"
	 */
	public static String regexEncode(final String s) {
		final StringBuilder b = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (SPECIAL.indexOf(c) >= 0) {
				b.append('\\');
			}
			b.append(c);
		}
		return b.toString();
	}

	/** @return the flag "(?U)" that makes \b, \w and the POSIX classes Unicode-aware */
	public static String unicode() {
		return "(?U)";
	}

	/** @return regex between word boundaries: "\\b" + regex + "\\b" */
	public static String inWordBoundary(final String regex) {
		return "\\b" + regex + "\\b";
	}

	/**
	 * @param codepoints
	 * @return a character class matching any one of them, e.g. {'-', 32} gives "[\x{2d}\x{20}]"
	 */
	public static String toCharClass(final int[] codepoints) {
		final StringBuilder b = new StringBuilder("[");
		for (final int cp : codepoints) {
			b.append("\\x{").append(Integer.toHexString(cp)).append('}');
		}
		return b.append(']').toString();
	}

}
