/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.value.impl.memory.MemoryBinaryValue;
import org.xydra.base.value.impl.memory.MemoryBooleanValue;
import org.xydra.base.value.impl.memory.MemoryDoubleValue;
import org.xydra.base.value.impl.memory.MemoryIntegerValue;
import org.xydra.base.value.impl.memory.MemoryLongListValue;
import org.xydra.base.value.impl.memory.MemoryLongValue;
import org.xydra.base.value.impl.memory.MemoryStringValue;

/**
 * Creates {@link XValue}s from Java objects and from strings. GWT-translatable.
 */
public class XValueJavaUtils {

	/**
	 * @param o null, an XValue (returned as it is), String, Boolean, Long, Integer, Double, byte[] or
	 *            long[]
	 * @return the value, or null for null
	 * @throws IllegalArgumentException for other objects
	 */
	public static XValue toValue(final Object o) {
		if (o == null || o instanceof XValue) {
			return (XValue) o;
		} else if (o instanceof String) {
			return new MemoryStringValue((String) o);
		} else if (o instanceof Boolean) {
			return new MemoryBooleanValue((Boolean) o);
		} else if (o instanceof Long) {
			return new MemoryLongValue((Long) o);
		} else if (o instanceof Integer) {
			return new MemoryIntegerValue((Integer) o);
		} else if (o instanceof Double) {
			return new MemoryDoubleValue((Double) o);
		} else if (o instanceof byte[]) {
			return new MemoryBinaryValue((byte[]) o);
		} else if (o instanceof long[]) {
			return new MemoryLongListValue((long[]) o);
		}
		throw new IllegalArgumentException("Cannot convert " + o.getClass().getName() + " to an XValue");
	}

	/**
	 * Parses a string as a value of the given type: String as it is, Long, Integer, Double and
	 * Boolean as Java parses them ("true" ignoring case is true), Id as a valid id, Address in URI
	 * form ("/repo/model/object/field", "-" for a missing part).
	 * 
	 * @throws IllegalArgumentException if the string cannot be parsed or the type is another one
	 */
	public static XValue toValue(final String s, final ValueType type) {
		switch (type) {
		case String:
			return new MemoryStringValue(s);
		case Long:
			return new MemoryLongValue(Long.parseLong(s));
		case Integer:
			return new MemoryIntegerValue(Integer.parseInt(s));
		case Double:
			return new MemoryDoubleValue(Double.parseDouble(s));
		case Boolean:
			return new MemoryBooleanValue(Boolean.parseBoolean(s));
		case Id:
			return Base.toId(s);
		case Address:
			return toAddress(s);
		default:
			throw new IllegalArgumentException("Cannot parse a " + type + " from a string");
		}
	}

	private static XAddress toAddress(final String uri) {
		final String[] parts = uri.split("/", -1);
		if (parts.length != 5 || parts[0].length() != 0) {
			throw new IllegalArgumentException("Not an address in URI form: '" + uri + "'");
		}
		final XId[] ids = new XId[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = parts[i + 1].equals("-") ? null : Base.toId(parts[i + 1]);
		}
		return Base.toAddress(ids[0], ids[1], ids[2], ids[3]);
	}

}
