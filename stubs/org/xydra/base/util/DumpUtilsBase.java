/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.util;

import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Debug dumps of maps (the dumps of objects and models come with those types).
 */
public class DumpUtilsBase {

	private static final Logger log = LoggerFactory.getLogger(DumpUtilsBase.class);

	/**
	 * Logs (info) one line "key = value" per entry.
	 * 
	 * @param map
	 */
	public static <K, V> void dump(final Map<K, V> map) {
		final StringBuilder b = new StringBuilder();
		for (final Map.Entry<K, V> e : map.entrySet()) {
			b.append(e.getKey()).append(" = ").append(e.getValue()).append("\n");
		}
		log.info("Map with " + map.size() + " entries:\n" + b);
	}

	/**
	 * @param map field ids to values
	 * @return one line "id: value" per entry, e.g. "title: Hello\n"
	 */
	public static StringBuilder toStringBuilder(final Map<XId, XValue> map) {
		final StringBuilder b = new StringBuilder();
		for (final Map.Entry<XId, XValue> e : map.entrySet()) {
			b.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
		}
		return b;
	}

}
