/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.json;

/**
 * Number parsing without JVM-only code. GWT-translatable.
 */
public class ParseNumber {

	/**
	 * @param s digits in the given radix, optionally after a '-'
	 * @param radix 2 to 36
	 * @return the value
	 * @throws NumberFormatException if s is empty, has a char that is no digit in the radix or
	 *             does not fit into an int
	 */
	public static int parseInt(final String s, final int radix) {
		final boolean negative = s.startsWith("-");
		final int start = negative ? 1 : 0;
		if (s.length() == start) {
			throw new NumberFormatException("No digits in '" + s + "'");
		}
		long result = 0;
		for (int i = start; i < s.length(); i++) {
			final int digit = Character.digit(s.charAt(i), radix);
			if (digit < 0) {
				throw new NumberFormatException("'" + s + "' is no number in radix " + radix);
			}
			result = result * radix + digit;
			if (result > (long) Integer.MAX_VALUE + 1) {
				throw new NumberFormatException("'" + s + "' does not fit into an int");
			}
		}
		if (!negative && result > Integer.MAX_VALUE) {
			throw new NumberFormatException("'" + s + "' does not fit into an int");
		}
		return (int) (negative ? -result : result);
	}

}
