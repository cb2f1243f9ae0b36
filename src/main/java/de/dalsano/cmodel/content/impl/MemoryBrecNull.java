package de.dalsano.cmodel.content.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XNullValue;
import org.xydra.base.value.XValue;

/**
 * Stands for absent content with a known content type URI. It is itself a Xydra null value, while
 * the value, string and byte getters return null and the length is -1.
 */
public class MemoryBrecNull implements CBrowserRenderableContent, XNullValue {

	private final String contentTypeUri;

	public MemoryBrecNull(String contentTypeUri) {
		this.contentTypeUri = contentTypeUri;
	}

	@Override
	public String getContentTypeUri() {
		return this.contentTypeUri;
	}

	@Override
	public long getContentLength() {
		return -1;
	}

	@Override
	public XValue getContentValue() {
		return null;
	}

	@Override
	public String getContentAsString() {
		return null;
	}

	@Override
	public byte[] getContentAsBytes() {
		return null;
	}

	@Override
	public ValueType getType() {
		return ValueType.Null;
	}

}
