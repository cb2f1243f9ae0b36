package de.dalsano.cmodel.content;

import org.xydra.base.value.XValue;

/**
 * Content plus the content-type URI needed to render it.
 */
public interface CBrowserRenderableContent {
	
	/**
	 * @return a uri for the ContentType of this mime type e.g.
	 *         http://iana.org/mime_types/audio/ogg
	 */
	String getContentTypeUri();
	
	/**
	 * For the helpers in Contents, -1 means no value.
	 */
	long getContentLength();
	
	XValue getContentValue();
	
	String getContentAsString();
	
	byte[] getContentAsBytes();
}
