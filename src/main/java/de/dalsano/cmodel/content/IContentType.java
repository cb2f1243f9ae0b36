package de.dalsano.cmodel.content;

/**
 * A content type that can be expressed in several systems: native, URI and IANA.
 */
public interface IContentType {
	
	/**
	 * @return the charset of the contentType or null if no charset could be specified.
	 */
	String getCharset();
	
	/**
	 * @return true if the charset needs to be considered
	 */
	boolean isStringType();
	
	/**
	 * @return a String that represents the mime type in the system that created the contentType,
	 *         might also be one of the xsd, xydra, anyuri type systems
	 */
	String getNativeString();
	
	/**
	 * @return a String representation of the mime type e.g. audio/ogg, or null if there is none.
	 */
	String getAsIanaContentTypeString();
	
	/**
	 * @return a uri for this mime type e.g. http://iana.org/mime_types/audio/ogg
	 */
	String getUri();
	
}
