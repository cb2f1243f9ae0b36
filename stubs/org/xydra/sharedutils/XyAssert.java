/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.sharedutils;

/**
 * Assertions that can be switched on and off at runtime (off by default), also in GWT code.
 * GWT-translatable.
 */
public class XyAssert {

	private static boolean enabled = false;

	public static void enable() {
		enabled = true;
	}

	public static void setEnabled(final boolean enable) {
		enabled = enable;
	}

	/**
	 * If enabled and the condition is false, throws an {@link AssertionError}.
	 * 
	 * @param message may contain placeholders: each "%s" takes the next argument, "%1", "%2", ...
	 *            take the argument with that (1-based) number
	 */
	public static void xyAssert(final boolean condition, final String message, final Object... args) {
		if (enabled && !condition) {
			throw new AssertionError(format(message, args));
		}
	}

	/**
	 * Checks always, enabled or not.
	 * 
	 * @throws IllegalStateException if the condition is false
	 */
	public static void validateCondition(final boolean condition, final String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	private static String format(final String message, final Object[] args) {
		StringBuilder b = new StringBuilder();
		int next = 0;
		int i = 0;
		while (i < message.length()) {
			char c = message.charAt(i);
			if (c == '%' && i + 1 < message.length() && message.charAt(i + 1) == 's' && next < args.length) {
				b.append(args[next++]);
				i += 2;
			} else if (c == '%' && i + 1 < message.length() && Character.isDigit(message.charAt(i + 1))) {
				int end = i + 1;
				while (end < message.length() && Character.isDigit(message.charAt(end))) {
					end++;
				}
				int n = Integer.parseInt(message.substring(i + 1, end));
				b.append(n >= 1 && n <= args.length ? String.valueOf(args[n - 1]) : message.substring(i, end));
				i = end;
			} else {
				b.append(c);
				i++;
			}
		}
		return b.toString();
	}
}
