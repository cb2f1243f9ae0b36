/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.util;

/**
 * GWT-translatable exception helpers.
 */
public class SharedExceptionUtils {

	/**
	 * @return the exception, its stack trace and those of all its causes, like
	 *         {@link Throwable#printStackTrace()}
	 */
	public static String toString(final Throwable t) {
		StringBuilder b = new StringBuilder();
		Throwable current = t;
		while (current != null) {
			if (current != t) {
				b.append("Caused by: ");
			}
			b.append(current.toString()).append("\n");
			for (StackTraceElement e : current.getStackTrace()) {
				b.append("\tat ").append(e.toString()).append("\n");
			}
			current = current.getCause();
		}
		return b.toString();
	}
}
