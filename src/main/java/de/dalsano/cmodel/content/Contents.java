/*
 * Turns Xydra values into the byte, string and length views of renderable content, and builds
 * content through a CContentFactory after checking the content type's string flag. Binary values
 * serve as raw bytes, while string-like values go through getString and are UTF-8 encoded when
 * bytes are needed.
 */
package de.dalsano.cmodel.content;

import de.dalsano.cmodel.content.impl.MemoryBrec;
import de.dalsano.texthtml.text.Unicodes;

import org.xydra.base.XAddress;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XBinaryValue;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XValue;
import org.xydra.base.value.XValueJavaUtils;

public class Contents {
	
	public static byte[] getContentAsBytes(XValue value) {
		if (value == null) {
			return null;
		}
		if (value.getType() == ValueType.Binary) {
			return ((XBinaryValue)value).getValue();
		}
		// String-like types are encoded as UTF-8, so a String value "é" becomes two bytes.
		if(XydraContentType.isXydraStringType(value.getType())) {
			String s = getString(value);
			return s.getBytes(Unicodes.UTF8);
		}
		throw new IllegalStateException();
	}

	public static String getContentAsString(XValue value) {
		if (value == null) {
			return null;
		}
		// Binary content has no text form here and yields null rather than being decoded.
		if (value.getType() == ValueType.Binary) {
			return null;
		}
		if(XydraContentType.isXydraStringType(value.getType())) {
			return getString(value);
		}
		// Boolean is checked explicitly only in this method, via its toString form.
		if(value.getType() == ValueType.Boolean) {
			return value.toString();
		}
		
		// content must be null, string, boolean or binary
		throw new IllegalStateException("Content is neither null, nor binary, nor a known string type but '" + value.getType() + "'");
	}

	/**
	 * Gives -1 for no value, the byte count for binary and the UTF-16 char count for strings, so
	 * "é" has length 1 here but two bytes from getContentAsBytes.
	 */
	public static long getContentLength(XValue value) {
		if (value == null) {
			return -1;
		}
		if (value.getType() == ValueType.Binary) {
			return ((XBinaryValue)value).getValue().length;
		}
		if(XydraContentType.isXydraStringType(value.getType())) {
			String s = getString(value);
			return s.length();
		}
		throw new IllegalStateException();
	}
	
	public static CBrowserRenderableContent copy(CBrowserRenderableContent content) {
		XValue value = content.getContentValue();
		assert value != null;
		// for arrays, we could check if the type can be stored as binary, and temporarily convert asString if not, then change back when storing where necessary
		if(value instanceof XStringValue) {
			// Only string and binary values are handled; the result keeps the original content
			// type URI.
			return new MemoryBrec((XStringValue) value, content.getContentTypeUri());
		} else if(value instanceof XBinaryValue) {
			return new MemoryBrec((XBinaryValue) value, content.getContentTypeUri());
		} else {
			throw new IllegalArgumentException("Cannot handle Xydra value type " + value.getType());
		}
	}
	
	/**
	 * @param content
	 * @return the content as a string, or null if the content is null
	 */
	public static String toString(CBrowserRenderableContent content) {
		if(content == null) {
			return null;
		}
		return content.getContentAsString();
	}
	
	public static CBrowserRenderableContent createStringContent(CContentFactory contentFactory, String contentString, IContentType contentType) {
		if(contentType.isStringType() == false) {
			throw new IllegalArgumentException();
		}
		String uri = contentType.getUri();
		// Xydra string types become typed values: the lowercase native name selects the ValueType
		// the text is converted to; other string types keep raw text and URI.
		if (XydraContentType.isXydraUri(uri)) {
			ValueType valueType = XydraContentType.valueOfLowercaseXydraTypename(contentType.getNativeString());
			assert valueType != null;
			XValue value = XValueJavaUtils.toValue(contentString, valueType);
			return contentFactory.createValueContent(value);
		} else {
			return contentFactory.createStringContent(contentString, contentType.getUri());
		}
	}
	
	public static CBrowserRenderableContent createBinaryContent(CContentFactory contentFactory, byte[] contentBytes, IContentType contentType) {
		// Mirror of createStringContent: byte content is refused for string-based types.
		if(contentType.isStringType()) {
			throw new IllegalArgumentException("ContentType " + contentType + " is string-based");
		}
		return contentFactory.createBinaryContent(contentBytes, contentType.getUri());
	}

	public static boolean isStringContent(CBrowserRenderableContent content) {
		// Throws unless parseUri understands the content type URI.
		return ContentTypes.isStringType(content.getContentTypeUri());
	}
	
	public static String getString(XValue value) {
		if (value == null) {
			return null;
		}
		switch (value.getType()) {
        case Address:
        	return ((XAddress)value).getValue().toURI();
        case String:
        	return ((XStringValue)value).getValue();
        case Id:
        	return value.toString();
        case Long:
        	return value.toString();
        // Other types, such as Boolean or Binary, yield null here.
        default:
        	return null;
        }
	}
}
