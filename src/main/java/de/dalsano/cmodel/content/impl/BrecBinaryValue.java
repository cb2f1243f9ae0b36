/*
 * Wraps a byte array as a Xydra binary value that also carries a content type URI, so one object
 * is both the stored value and its renderable content. The content type matters only when decoding
 * to text, where its charset decides whether the bytes become a string.
 */
package de.dalsano.cmodel.content.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.ContentTypes;
import de.dalsano.cmodel.content.IContentType;
import de.dalsano.cmodel.util.ByteUtils;

import java.util.Arrays;

import org.xydra.base.value.XValue;
import org.xydra.base.value.impl.memory.MemoryBinaryValue;

/**
 * A {@link CBrowserRenderableContent} implementation that can be wrapped around
 * Xydra's XBinaryValue
 */
public class BrecBinaryValue extends MemoryBinaryValue implements CBrowserRenderableContent {

	private static final long serialVersionUID = 1L;

	/** deserialisation */
	@SuppressWarnings("unused")
	protected BrecBinaryValue() {
	}

	/**
	 * The no-argument deserialisation constructor leaves this null, and toString then prints it as
	 * "null".
	 */
	private String contentTypeUri;

	public BrecBinaryValue(byte[] contents, String contentTypeUri) {
		super(contents);
		this.contentTypeUri = contentTypeUri;
	}

	@Override
	public String toString() {
		return getContentTypeUri() + "=" + Arrays.toString(this.content);
	}

	@Override
	public String getContentTypeUri() {
		return this.contentTypeUri;
	}

	@Override
	public XValue getContentValue() {
		return this;
	}

	@Override
	public String getContentAsString() {
		IContentType contentType = ContentTypes.parseUri(getContentTypeUri());
		String charset = contentType.getCharset();
		// Text is produced only when the parsed content type names a charset; without one, null
		// tells callers the bytes are not to be read as text.
		if (charset != null) {
			return ByteUtils.toString(getContentAsBytes(), charset);
		}
		return null;
	}

	@Override
	public byte[] getContentAsBytes() {
		return getValue();
	}

	@Override
	public long getContentLength() {
		return super.getValue().length;
	}

}
