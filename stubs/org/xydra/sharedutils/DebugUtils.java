/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.sharedutils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Debug output helpers. GWT-translatable.
 */
public class DebugUtils {

	/** @return "+name" if the flag is set, "-name" otherwise */
	public static String flagToString(final String name, final boolean flag) {
		return (flag ? "+" : "-") + name;
	}

	/** Consumes the iterator. @return e.g. "{a, b, c}" */
	public static String toString(final Iterator<?> it) {
		StringBuilder b = new StringBuilder("{");
		while (it.hasNext()) {
			b.append(it.next());
			if (it.hasNext()) {
				b.append(", ");
			}
		}
		return b.append("}").toString();
	}

	/** @return e.g. "{a, b, c}" */
	public static String toString(final Collection<?> c) {
		return toString(c.iterator());
	}

	/** @return the given string repeated n times */
	public static String toIndent(final String indent, final int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(indent);
		}
		return b.toString();
	}
}
