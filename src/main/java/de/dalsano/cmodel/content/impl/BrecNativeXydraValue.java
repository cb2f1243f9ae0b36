/*
 * Adapts any Xydra value to the renderable-content interface and derives the content type URI from
 * the value's type instead of storing one. Bytes and lengths are computed per value type: strings
 * and addresses as UTF-8 text, primitives in ByteBuffer's big-endian layout, and collection types
 * are rejected. A write may replace the held value only when the requested content type URI equals
 * the URI of the current value's type; every other write throws.
 */
package de.dalsano.cmodel.content.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.XydraContentType;
import de.dalsano.texthtml.text.Unicodes;

import java.nio.ByteBuffer;

import org.xydra.base.XId;
import org.xydra.base.value.XBinaryValue;
import org.xydra.base.value.XBooleanValue;
import org.xydra.base.value.XDoubleValue;
import org.xydra.base.value.XIntegerValue;
import org.xydra.base.value.XLongValue;
import org.xydra.base.value.XValue;

/**
 * A mem-impl of {@link CWritableBrowserRenderableContent} allowing write access
 * but not a Xydra writable value.
 */
public class BrecNativeXydraValue implements CWritableBrowserRenderableContent {

	/**
	 * Checked as non-null only by an assertion in the constructor; setContent can swap it for
	 * another value.
	 */
	private XValue value;

	public BrecNativeXydraValue(XValue value) {
		assert value != null;
		this.value = value;
	}

	@Override
	public String getContentTypeUri() {
		// Recomputed on each call, so it follows the type of whatever value setContent last
		// stored.
		return XydraContentType.toXydraTypeUri(this.value.getType());
	}

	@Override
	public XValue getContentValue() {
		return this.value;
	}

	@Override
	public String getContentAsString() {
		// Only types that XydraContentType counts as string types yield text, taken from the
		// value's toString.
		if (XydraContentType.isXydraStringType(this.value.getType())) {
			return this.value.toString();
		}
		return null;
	}

	@Override
	public byte[] getContentAsBytes() {
		// Each case has a matching case in getContentLength, so a change to one value type's byte
		// form must be made in both switches.
		switch (this.value.getType()) {
		case Address:
			assert XydraContentType.isXydraStringType(this.value.getType());
			return this.value.toString().getBytes(Unicodes.UTF8);
		case String:
			assert XydraContentType.isXydraStringType(this.value.getType());
			return this.value.toString().getBytes(Unicodes.UTF8);
		case AddressList:
			throw new RuntimeException("not impl");
		case AddressSet:
			throw new RuntimeException("not impl");
		case AddressSortedSet:
			throw new RuntimeException("not impl");
		case BooleanList:
			throw new RuntimeException("not impl");
		case DoubleList:
			throw new RuntimeException("not impl");
		case IdList:
			throw new RuntimeException("not impl");
		case IdSet:
			throw new RuntimeException("not impl");
		case IdSortedSet:
			throw new RuntimeException("not impl");
		case IntegerList:
			throw new RuntimeException("not impl");
		case LongList:
			throw new RuntimeException("not impl");
		case StringList:
			throw new RuntimeException("not impl");
		case StringSet:
			throw new RuntimeException("not impl");
		case Binary:
			return ((XBinaryValue) this.value).getValue();
		case Id:
			return ((XId) this.value).toBytes();
		case Boolean:
			// A boolean becomes a single byte: 0xFF (that is -1 as a signed byte) for true and 0
			// for false.
			return new byte[] { (byte) (((XBooleanValue) this.value).contents() ? 0xFF
					: 0) };
		case Double:
			double d = ((XDoubleValue) this.value).contents();
			// ByteBuffer is big-endian by default, so 1.0 yields 3F F0 00 00 00 00 00 00.
			return ByteBuffer.allocate(8).putDouble(d).array();
		case Integer:
			int i = ((XIntegerValue) this.value).contents();
			// Big-endian as well; for example 258 yields 00 00 01 02.
			return ByteBuffer.allocate(4).putInt(i).array();
		case Long:
			long l = ((XLongValue) this.value).contents();
			return ByteBuffer.allocate(8).putLong(l).array();
		case Null:
			// Null maps to an empty array, which matches the length of 0 reported for it.
			return new byte[] {};
		default:
			// Reached only by a ValueType constant that has no case above.
			throw new AssertionError();
		}
	}

	@Override
	public long getContentLength() {
		// Each case mirrors the matching case in getContentAsBytes. Address counts characters
		// from toString, not UTF-8 bytes.
		switch (this.value.getType()) {
		case Address:
			assert XydraContentType.isXydraStringType(this.value.getType());
			return this.value.toString().length();
		case String:
			assert XydraContentType.isXydraStringType(this.value.getType());
			return this.value.toString().getBytes(Unicodes.UTF8).length;
		case AddressList:
			throw new RuntimeException("not impl");
		case AddressSet:
			throw new RuntimeException("not impl");
		case AddressSortedSet:
			throw new RuntimeException("not impl");
		case BooleanList:
			throw new RuntimeException("not impl");
		case DoubleList:
			throw new RuntimeException("not impl");
		case IdList:
			throw new RuntimeException("not impl");
		case IdSet:
			throw new RuntimeException("not impl");
		case IdSortedSet:
			throw new RuntimeException("not impl");
		case IntegerList:
			throw new RuntimeException("not impl");
		case LongList:
			throw new RuntimeException("not impl");
		case StringList:
			throw new RuntimeException("not impl");
		case StringSet:
			throw new RuntimeException("not impl");
		case Binary:
			return ((XBinaryValue) this.value).getValue().length;
		case Id:
			return ((XId) this.value).toBytes().length;
		case Boolean:
			return 1;
		case Double:
			return 8;
		case Integer:
			return 4;
		case Long:
			return 8;
		case Null:
			return 0;
		default:
			throw new AssertionError();
		}
	}

	@Override
	public void setContent(String contentString, String contentTypeUri,
			long lastModified) {
		throw new UnsupportedOperationException(
				"a native brec instance cannot store contentTypeUris");
	}

	@Override
	public void setContent(byte[] contentBytes, String contentTypeUri,
			long lastModified) {
		throw new UnsupportedOperationException(
				"a native brec instance cannot store contentTypeUris");
	}

	@Override
	public boolean setContent(XValue contentValue, String contentTypeUri,
			long lastModified) {
		// The URI is compared with the current value's type, so only a value mapped to the same
		// URI can replace it. equals then decides whether anything changed, and lastModified is
		// not stored.
		if (XydraContentType.toXydraTypeUri(this.value.getType()).equals(
				contentTypeUri)) {
			if (this.value.equals(contentValue)) {
				return false;
			} else {
				this.value = contentValue;
				return true;
			}
		}
		throw new UnsupportedOperationException(
				"a native brec instance cannot store contentTypeUris");
	}

	@Override
	public boolean setContent(XValue contentValue, long lastModified) {
		// The URI comes from the new value, so the call succeeds only if the new value's type maps
		// to the same URI as the current one.
		return setContent(contentValue,
				XydraContentType.toXydraTypeUri(contentValue.getType()),
				lastModified);
	}

	@Override
	public boolean setContent(CBrowserRenderableContent content,
			long lastModified) {
		// Passes on the other content's value and its declared URI; a URI differing from the
		// current type's URI throws.
		return setContent(content.getContentValue(),
				content.getContentTypeUri(), lastModified);
	}

}
