/*
 * Holds renderable content in whichever form it was built from (a Xydra string or binary value, a
 * plain string, or a byte array), together with a fixed content type URI. Each constructor fills
 * one of three storage fields, and the getters check them in a fixed order. They convert between
 * forms only where the content type allows. No method reassigns a field after construction.
 */
package de.dalsano.cmodel.content.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.ContentTypes;
import de.dalsano.cmodel.content.IContentType;

import java.io.UnsupportedEncodingException;

import org.xydra.base.value.XBinaryValue;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XValue;

public class MemoryBrec implements CBrowserRenderableContent {

	private byte[] contentBytes;
	private final String contentTypeUri;

	/** optionally set */
	private XValue contentValue;

	private String contentString;

	public MemoryBrec(XStringValue value, String contentTypeUri) {
		this.contentValue = value;
		this.contentTypeUri = contentTypeUri;
	}

	public MemoryBrec(XBinaryValue value, String contentTypeUri) {
		this.contentValue = value;
		this.contentTypeUri = contentTypeUri;
	}

	public MemoryBrec(String contentString, String contentTypeUri) {
		this.contentString = contentString;
		this.contentTypeUri = contentTypeUri;
	}

	public MemoryBrec(byte[] contentBytes, String contentTypeUri) {
		this.contentBytes = contentBytes;
		this.contentTypeUri = contentTypeUri;
	}

	@Override
	public String getContentTypeUri() {
		return this.contentTypeUri;
	}

	@Override
	public long getContentLength() {
		// Checks the string, then the bytes, then the Xydra value, and returns -1 when none is
		// set, for example after a null constructor argument. String lengths are char counts, not
		// encoded bytes.
		if (this.contentString != null) {
			return this.contentString.length();
		} else if (this.contentBytes != null) {
			return this.contentBytes.length;
		} else if (this.contentValue != null) {
			if (this.contentValue instanceof XStringValue) {
				return ((XStringValue) this.contentValue).contents().length();
			} else if (this.contentValue instanceof XBinaryValue) {
				return ((XBinaryValue) this.contentValue).getValue().length;
			}
		}
		// TODO support automatic conversion here
		return -1;
	}

	@Override
	public XValue getContentValue() {
		// Only the two Xydra-value constructors set this field, so instances built from a String
		// or a byte array throw here.
		if (this.contentValue == null)
			throw new IllegalStateException(
					"Content is not based on a Xydra value");
		return this.contentValue;
	}

	@Override
	public String getContentAsString() {
		if (this.contentString != null) {
			return this.contentString;
		}

		// Reached only when no plain string was given; bytes or a binary value are decoded only if
		// the parsed type reports itself as a string type.
		IContentType contentType = ContentTypes.parseUri(getContentTypeUri());
		if (!contentType.isStringType()) {
			return null; // record contains not a string
		}
		if (this.contentBytes != null) {
			return toString(this.contentBytes, contentType);
		} else if (this.contentValue != null) {
			if (this.contentValue instanceof XStringValue) {
				return ((XStringValue) this.contentValue).contents();
			} else if (this.contentValue instanceof XBinaryValue) {
				byte[] bytes = ((XBinaryValue) this.contentValue).getValue();
				return toString(bytes, contentType);
			}
		}
		return null;

	}

	/**
	 * Decodes with the content type's charset; an unsupported charset name is rethrown as an
	 * unchecked RuntimeException that wraps the original exception.
	 */
	private static String toString(byte[] contentBytes, IContentType contentType) {
		String charset = contentType.getCharset();
		try {
			return new String(contentBytes, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error", e);
		}
	}

	@Override
	public byte[] getContentAsBytes() {
		// Only the byte-array constructor sets this field; binary Xydra values give their bytes,
		// other instances return null.
		if (this.contentBytes == null && this.contentValue instanceof XBinaryValue) {
			return ((XBinaryValue) this.contentValue).getValue();
		}
		return this.contentBytes;
	}
}
