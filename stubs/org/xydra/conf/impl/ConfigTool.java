/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf.impl;

import java.util.Map;

import org.xydra.conf.IConfig;

/**
 * Helpers for working with an {@link IConfig}.
 */
public abstract class ConfigTool {

	/**
	 * Print all defined keys with their values to System.out, one 'key = value' line each,
	 * sorted by key.
	 *
	 * @param conf
	 * @return the printed text
	 */
	public static String dump(final IConfig conf) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : conf.asMap().entrySet()) {
			b.append(e.getKey()).append(" = ").append(e.getValue()).append("\n");
		}
		String dump = b.toString();
		System.out.print(dump);
		return dump;
	}

}
