package de.dalsano.cmodel.content;

import org.xydra.base.value.XValue;

/**
 * A mutable version of the content. Each setter carries the version of the content type.
 */
public interface CWritableBrowserRenderableContent extends CBrowserRenderableContent {
	
	void setContent(String contentString, String contentTypeUri, long contentTypeVersion);
	
	void setContent(byte[] contentBytes, String contentTypeUri, long contentTypeVersion);
	
	/**
	 * Unlike the void overloads, this returns whether anything changed.
	 */
	boolean setContent(XValue value, String contentTypeUri, long contentTypeVersion);
	
	/**
	 * Set the value, preserving the content Type identifier (e.g. content type URI)
	 * 
	 * @param value
	 * @param contentTypeVersion
	 * @return true if the value was changed
	 */
	boolean setContent(XValue value, long contentTypeVersion);
	
	/**
	 * @param content
	 * @param contentTypeVersion
	 * @return true if any change was made
	 */
	boolean setContent(CBrowserRenderableContent content, long contentTypeVersion);

}
