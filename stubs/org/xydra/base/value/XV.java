/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.value.impl.memory.MemoryAddressSortedSetValue;
import org.xydra.base.value.impl.memory.MemoryBinaryValue;
import org.xydra.base.value.impl.memory.MemoryBooleanValue;
import org.xydra.base.value.impl.memory.MemoryIdSetValue;
import org.xydra.base.value.impl.memory.MemoryIdSortedSetValue;
import org.xydra.base.value.impl.memory.MemoryLongListValue;
import org.xydra.base.value.impl.memory.MemoryLongValue;
import org.xydra.base.value.impl.memory.MemoryStringValue;

/**
 * Conversions between Java values and {@link XValue}s. GWT-translatable.
 */
public class XV {

	public static XStringValue toValue(final String s) {
		return new MemoryStringValue(s);
	}

	public static XLongValue toValue(final long l) {
		return new MemoryLongValue(l);
	}

	public static XBooleanValue toValue(final boolean b) {
		return new MemoryBooleanValue(b);
	}

	/** @param bytes are copied */
	public static XBinaryValue toValue(final byte[] bytes) {
		return new MemoryBinaryValue(bytes);
	}

	public static XLongListValue toValue(final long[] longs) {
		return new MemoryLongListValue(longs);
	}

	/** @return a set value with the one id */
	public static XIdSetValue toIdSetValue(final XId id) {
		return new MemoryIdSetValue(Collections.singleton(id));
	}

	/** @return the ids (without duplicates) as a sorted set value */
	public static XIdSortedSetValue toIdSortedSetValue(final List<XId> ids) {
		return new MemoryIdSortedSetValue(ids);
	}

	/** @return the addresses (without duplicates) as a sorted set value */
	public static XAddressSortedSetValue toAddressSortedSetValue(final List<XAddress> addresses) {
		return new MemoryAddressSortedSetValue(addresses);
	}

	/**
	 * @param value an {@link XBinaryValue} or null
	 * @return its bytes, or null for null
	 * @throws ClassCastException for other values
	 */
	public static byte[] toBinary(final XValue value) {
		return value == null ? null : ((XBinaryValue) value).getValue();
	}

	/**
	 * @param value an {@link XStringValue} or null
	 * @return its text, or null for null
	 * @throws ClassCastException for other values
	 */
	public static String toString(final XValue value) {
		return value == null ? null : ((XStringValue) value).contents();
	}

	/**
	 * @param value may be null
	 * @return String, Long, Integer, Double or Boolean for those types, byte[] for Binary, the XId
	 *         or XAddress itself, a new List of the elements for the list types, a new Set (in
	 *         iteration order) for the set types, null for null and Null
	 */
	public static Object toJava(final XValue value) {
		if (value == null) {
			return null;
		}
		switch (value.getType()) {
		case Address:
		case Id:
			return value;
		case Binary:
			return ((XBinaryValue) value).getValue();
		case Boolean:
			return ((XBooleanValue) value).contents();
		case Double:
			return ((XDoubleValue) value).contents();
		case Integer:
			return ((XIntegerValue) value).contents();
		case Long:
			return ((XLongValue) value).contents();
		case String:
			return ((XStringValue) value).contents();
		case Null:
			return null;
		default:
			final XCollectionValue<?> coll = (XCollectionValue<?>) value;
			if (value.getType().isSet()) {
				final LinkedHashSet<Object> set = new LinkedHashSet<Object>();
				for (final Object o : coll) {
					set.add(o);
				}
				return set;
			}
			final List<Object> list = new ArrayList<Object>();
			for (final Object o : coll) {
				list.add(o);
			}
			return list;
		}
	}

}
