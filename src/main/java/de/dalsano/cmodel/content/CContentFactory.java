/*
 * Builds renderable content from text or bytes tagged with a content type URI, or from a Xydra
 * value alone.
 */
package de.dalsano.cmodel.content;

import org.xydra.base.value.XValue;

public interface CContentFactory {
	
	CBrowserRenderableContent createStringContent(String contentString,
	        String contentTypeUri);
	
	CBrowserRenderableContent createBinaryContent(byte[] contentBytes,
	        String contentTypeUri);
	
	CBrowserRenderableContent createValueContent(XValue value);
	
}
