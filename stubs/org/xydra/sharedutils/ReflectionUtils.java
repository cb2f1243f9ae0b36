/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.sharedutils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * JVM-only helpers.
 */
public class ReflectionUtils {

	/** @return the first n lines of the stack trace of t (as printed by printStackTrace) */
	public static String firstNLines(final Throwable t, final int n) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		String[] lines = sw.toString().split("\\r?\\n");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Math.min(n, lines.length); i++) {
			b.append(lines[i]).append("\n");
		}
		return b.toString();
	}
}
