/*
 * Wraps a string as a Xydra string value that carries a content type URI, so one object is both
 * the stored value and its renderable content. Text is returned as is, and bytes are its UTF-8
 * encoding.
 */
package de.dalsano.cmodel.content.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.texthtml.text.Unicodes;

import org.xydra.base.value.XValue;
import org.xydra.base.value.impl.memory.MemoryStringValue;

public class BrecStringValue extends MemoryStringValue implements
		CBrowserRenderableContent {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	/** deserialisation */
	protected BrecStringValue() {
	}

	private String contentTypeUri;

	public BrecStringValue(String contents, String contentTypeUri) {
		super(contents);
		this.contentTypeUri = contentTypeUri;
	}

	@Override
	public String toString() {
		return getContentTypeUri() + "=" + super.toString();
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
		return getValue();
	}

	@Override
	public byte[] getContentAsBytes() {
		return getValue().getBytes(Unicodes.UTF8);
	}

	@Override
	public long getContentLength() {
		// Counts the string's chars, so for non-ASCII text it differs from
		// getContentAsBytes().length; for example "ä" gives 1 here but 2 bytes.
		return super.getValue().length();
	}

}
