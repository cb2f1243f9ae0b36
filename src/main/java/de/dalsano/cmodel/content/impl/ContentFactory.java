/*
 * Picks one content class per input form: strings and byte arrays keep the caller's content type
 * URI, while a Xydra value gets a native wrapper that derives its URI from the value's type.
 */
package de.dalsano.cmodel.content.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CContentFactory;

import org.xydra.base.value.XValue;

public class ContentFactory implements CContentFactory {

	@Override
	public CBrowserRenderableContent createStringContent(String content,
			String contentTypeUri) {
		return new BrecStringValue(content, contentTypeUri);
	}

	@Override
	public CBrowserRenderableContent createBinaryContent(byte[] content,
			String contentTypeUri) {
		return new BrecBinaryValue(content, contentTypeUri);
	}

	@Override
	public CBrowserRenderableContent createValueContent(XValue value) {
		return new BrecNativeXydraValue(value);
	}

}
