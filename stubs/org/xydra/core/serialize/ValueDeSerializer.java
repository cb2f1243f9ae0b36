/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize;

import java.util.ArrayList;
import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.minio.MiniReader;
import org.xydra.base.minio.MiniWriter;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XBinaryValue;
import org.xydra.base.value.XBooleanValue;
import org.xydra.base.value.XCollectionValue;
import org.xydra.base.value.XDoubleValue;
import org.xydra.base.value.XIntegerValue;
import org.xydra.base.value.XLongValue;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.base.value.XValueJavaUtils;
import org.xydra.base.value.impl.memory.MemoryAddressSetValue;
import org.xydra.base.value.impl.memory.MemoryAddressSortedSetValue;
import org.xydra.base.value.impl.memory.MemoryBinaryValue;
import org.xydra.base.value.impl.memory.MemoryIdSetValue;
import org.xydra.base.value.impl.memory.MemoryIdSortedSetValue;
import org.xydra.base.value.impl.memory.MemoryLongListValue;
import org.xydra.base.value.impl.memory.MemoryNullValue;
import org.xydra.core.serialize.json.JsonOut;
import org.xydra.core.serialize.json.JsonParser;
import org.xydra.index.query.Pair;

/**
 * Writes and reads {@link XValue}s. As a node (see {@link XydraOut}) a value is written as
 * "x" + its lower-case {@link ValueType} name (e.g. "xstring", "xidsortedset"): scalars with their
 * text as content (numbers and booleans as Java prints them, ids as their string, addresses in URI
 * form, binary values in Base64, nothing for Null), collections with one child node per element,
 * in order. As a string pair a value is its type name and that node as JSON. GWT-translatable.
 */
public class ValueDeSerializer {

	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * @param value may be null
	 * @return (type name, JSON of the value), or (null, null) for null
	 */
	public static Pair<String, String> toStringPair(final XValue value) {
		if (value == null) {
			return new Pair<String, String>(null, null);
		}
		final StringBuilder b = new StringBuilder();
		final JsonOut out = new JsonOut(new MiniWriter() {
			@Override
			public void write(final String s) {
				b.append(s);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		serialize(value, out);
		return new Pair<String, String>(value.getType().name(), b.toString());
	}

	/**
	 * @param type a {@link ValueType} name as made by {@link #toStringPair(XValue)}; null for a
	 *            value stored without type, which is taken as a plain string value
	 * @param data as made by {@link #toStringPair(XValue)}, or null
	 * @return the value, or null if data is null
	 * @throws IllegalArgumentException if data is no value of that type
	 */
	public static XValue fromStrings(final String type, final String data) {
		if (data == null) {
			return null;
		}
		if (type == null) {
			return XV.toValue(data);
		}
		final XydraElement element = new JsonParser().parse(new MiniReader() {
			@Override
			public String readAll() {
				return data;
			}

			@Override
			public void close() {
			}
		});
		final XValue value = toValue(element);
		if (!value.getType().name().equals(type)) {
			throw new IllegalArgumentException("Expected a value of type " + type + ", got " + value.getType());
		}
		return value;
	}

	static String elementName(final ValueType type) {
		return "x" + type.name().toLowerCase();
	}

	/** @return the value type written as a node of this type, or null */
	static ValueType valueType(final String elementName) {
		for (final ValueType type : ValueType.values()) {
			if (elementName(type).equals(elementName)) {
				return type;
			}
		}
		return null;
	}

	/** Writes the value as one node */
	static void serialize(final XValue value, final XydraOut out) {
		final ValueType type = value.getType();
		out.open(elementName(type));
		if (type.isCollection()) {
			final XCollectionValue<?> coll = (XCollectionValue<?>) value;
			final ValueType componentType = coll.getComponentType();
			for (final Object e : coll) {
				out.open(elementName(componentType));
				out.content(text(componentType, e));
				out.close();
			}
		} else if (type != ValueType.Null) {
			out.content(scalarText(value));
		}
		out.close();
	}

	private static String scalarText(final XValue value) {
		switch (value.getType()) {
		case String:
			return ((XStringValue) value).contents();
		case Long:
			return String.valueOf(((XLongValue) value).contents());
		case Integer:
			return String.valueOf(((XIntegerValue) value).contents());
		case Double:
			return String.valueOf(((XDoubleValue) value).contents());
		case Boolean:
			return String.valueOf(((XBooleanValue) value).contents());
		case Binary:
			return toBase64(((XBinaryValue) value).getValue());
		default:
			return text(value.getType(), value);
		}
	}

	/** @return the text of a collection element or of an id or address */
	private static String text(final ValueType type, final Object o) {
		return type == ValueType.Address ? ((XAddress) o).toURI() : o.toString();
	}

	/**
	 * @param element a node written by {@link #serialize(XValue, XydraOut)}
	 * @return the value
	 * @throws IllegalArgumentException for nodes that are no values and for collection types
	 *             without an implementation here (AddressList, IdList, BooleanList, DoubleList,
	 *             IntegerList, StringList, StringSet)
	 */
	static XValue toValue(final XydraElement element) {
		final ValueType type = valueType(element.getType());
		if (type == null) {
			throw new IllegalArgumentException("<" + element.getType() + "> is no value");
		}
		switch (type) {
		case Null:
			return new MemoryNullValue();
		case Binary:
			return new MemoryBinaryValue(fromBase64(element.getContent()));
		case IdSet:
		case IdSortedSet: {
			final List<XId> ids = new ArrayList<XId>();
			for (final XydraElement child : element.getChildren()) {
				ids.add((XId) XValueJavaUtils.toValue(child.getContent(), ValueType.Id));
			}
			return type == ValueType.IdSet ? new MemoryIdSetValue(ids) : new MemoryIdSortedSetValue(ids);
		}
		case AddressSet:
		case AddressSortedSet: {
			final List<XAddress> addresses = new ArrayList<XAddress>();
			for (final XydraElement child : element.getChildren()) {
				addresses.add((XAddress) XValueJavaUtils.toValue(child.getContent(), ValueType.Address));
			}
			return type == ValueType.AddressSet ? new MemoryAddressSetValue(addresses)
					: new MemoryAddressSortedSetValue(addresses);
		}
		case LongList: {
			final List<XydraElement> children = element.getChildren();
			final long[] longs = new long[children.size()];
			for (int i = 0; i < longs.length; i++) {
				longs[i] = Long.parseLong(children.get(i).getContent());
			}
			return new MemoryLongListValue(longs);
		}
		default:
			if (type.isCollection()) {
				throw new IllegalArgumentException("Values of type " + type + " cannot be read");
			}
			return XValueJavaUtils.toValue(element.getContent(), type);
		}
	}

	private static String toBase64(final byte[] bytes) {
		final StringBuilder b = new StringBuilder((bytes.length + 2) / 3 * 4);
		for (int i = 0; i < bytes.length; i += 3) {
			final int n = bytes.length - i;
			final int v = (bytes[i] & 0xFF) << 16 | (n > 1 ? (bytes[i + 1] & 0xFF) << 8 : 0)
					| (n > 2 ? bytes[i + 2] & 0xFF : 0);
			b.append(BASE64.charAt(v >> 18 & 63)).append(BASE64.charAt(v >> 12 & 63));
			b.append(n > 1 ? BASE64.charAt(v >> 6 & 63) : '=').append(n > 2 ? BASE64.charAt(v & 63) : '=');
		}
		return b.toString();
	}

	private static byte[] fromBase64(final String s) {
		final StringBuilder chars = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (BASE64.indexOf(c) >= 0) {
				chars.append(c);
			} else if (c != '=' && c > ' ') {
				throw new IllegalArgumentException("Not Base64: '" + c + "'");
			}
		}
		final byte[] bytes = new byte[chars.length() * 3 / 4];
		int v = 0;
		int bits = 0;
		int n = 0;
		for (int i = 0; i < chars.length(); i++) {
			v = v << 6 | BASE64.indexOf(chars.charAt(i));
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				bytes[n++] = (byte) (v >> bits);
				v &= (1 << bits) - 1;
			}
		}
		return bytes;
	}

}
