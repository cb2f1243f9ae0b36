/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.index.impl.memory;

import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XValue;

/**
 * Turns index keys into ids (e.g. to use them as field ids). GWT-translatable.
 */
public class IndexUtils {

	/** the longest id an index key gives */
	private static final int MAX_ID_LENGTH = 100;

	/**
	 * @param value an id, a string value, or any other value (then its toString() is used)
	 * @return the id itself, or the string encoded as id (see {@link #stringToXId(String)})
	 */
	public static XId valueToXId(final XValue value) {
		if (value instanceof XId) {
			return (XId) value;
		}
		return stringToXId(value instanceof XStringValue ? ((XStringValue) value).contents() : value.toString());
	}

	/**
	 * @param s any non-empty string
	 * @return the id encoding s with {@link XidCodec} (cut to 100 chars), so different strings
	 *         give different ids unless they share a long prefix
	 */
	public static XId stringToXId(final String s) {
		return XidCodec.encodeAsXId(s, MAX_ID_LENGTH);
	}

}
