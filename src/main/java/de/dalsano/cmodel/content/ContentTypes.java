/*
 * Maps identifiers, either IANA strings like application/octet-stream or URIs, onto IContentType
 * objects by trying the XSD, IANA, Xydra and generic-URI parsers in turn. Static maps hold a
 * registry of instances by identifier and caches of canonical URI and IANA forms, the latter
 * seeded so that text/plain, XSD and Xydra string types relate to one another.
 */
package de.dalsano.cmodel.content;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bring content types and their implementations in relation.
 * 
 * 
 */
public class ContentTypes {

	/**
	 * Does not itself consult the registry used by getContentType.
	 */
	public static IContentType parseContentTypeIdentifier(String contentTypeIdentifier) {
		if (isUriInsteadofIanaContentType(contentTypeIdentifier)) {
			return parseUri(contentTypeIdentifier);
		}
		return IanaContentType.parseIanaContentType(contentTypeIdentifier);
	}
	

	/**
	 * Order matters: the generic scheme test comes last as a catch-all, since any URI with a
	 * scheme prefix would pass it.
	 */
	public static IContentType parseUri(String contentTypeUri) {
		if (XsdContentType.isXsdUri(contentTypeUri)) {
			return XsdContentType.parseXsdUri(contentTypeUri);
		}
		if (IanaContentType.isIanaUri(contentTypeUri)) {
			return IanaContentType.parseIanaUri(contentTypeUri);
		}
		if(XydraContentType.isXydraUri(contentTypeUri)) {
			return XydraContentType.parseXydraUri(contentTypeUri);
		}
		if (AnyUriContentType.isAnyUri(contentTypeUri)) {
			return AnyUriContentType.parseAnyUri(contentTypeUri);
		}
		// Reached only when the string does not begin with a scheme, because isAnyUri accepts any
		// string that does.
		throw new IllegalArgumentException("Cannot parse uri '" + contentTypeUri + "', unknown prefix");
	}

	/**
	 * The argument goes straight to parseUri, without the URI-or-IANA test that
	 * parseContentTypeIdentifier makes.
	 */
	public static boolean isStringType(String contentTypeUri) {
		return parseUri(contentTypeUri).isStringType();
	}

	public static String getCanonicalIanaString(IContentType contentType){
		String contentTypeIanaString = contentType2canonicalIanaString.get(contentType);
		// On a miss the type's own IANA string is cached; a null result is stored too but reads
		// back as a miss, so the type is asked again next time.
		if (contentTypeIanaString == null) {
			contentTypeIanaString = contentType.getAsIanaContentTypeString();
			contentType2canonicalIanaString.put(contentType, contentTypeIanaString);
		}
		return contentTypeIanaString;
	}
	
	public static void defineCanonicalUri(IContentType contentType, String canonicalUri) {
		contentType2canonicalUri.put(contentType, canonicalUri);
	}
	
	public static void defineCanonicalIanaString(IContentType contentType, String canonicalIanaString) {
		contentType2canonicalIanaString.put(contentType, canonicalIanaString);
	}

	/**
	 * @param contentType
	 * @return a representation of the ct in URI format
	 */
	public static String getCanonicalUri(IContentType contentType) {
		// On a miss the type's own URI becomes canonical; entries from defineCanonicalUri, such as
		// text/plain mapped to the XSD string URI, win over it.
		String contentTypeUri = contentType2canonicalUri.get(contentType);
		if (contentTypeUri == null) {
			contentTypeUri = contentType.getUri();
			contentType2canonicalUri.put(contentType, contentTypeUri);
		}
		return contentTypeUri;
	}
	
	/**
	 * Register a custom contentType implementation for a specific identifier
	 * 
	 * @param contentType
	 */
	public static void registerContentType(IContentType contentType) {
		// Keyed by getUri(), so getContentType finds this instance only when asked with that exact
		// URI string; a later registration for the same URI replaces it.
		contentTypeIdentifier2contentTypeInstance.put(contentType.getUri(), contentType);
	}
	
	private static final Map<String,IContentType> contentTypeIdentifier2contentTypeInstance = new HashMap<String,IContentType>();
	
	/**
	 * Memoizes one instance per identifier string; different spellings get separate entries.
	 */
	public static IContentType getContentType(String contentTypeIdentifier) {
		IContentType contentType = contentTypeIdentifier2contentTypeInstance.get(contentTypeIdentifier);
		if(contentType == null) {
			contentType = createContentType(contentTypeIdentifier);
			contentTypeIdentifier2contentTypeInstance.put(contentTypeIdentifier, contentType);
		}
		return contentType;
	}
	
	/**
	 * For URIs this handles Xydra directly; any other URI is passed on to parseUri.
	 */
	private static IContentType createContentType(String contentTypeIdentifier) {
	    if(isUriInsteadofIanaContentType(contentTypeIdentifier)){
			if(XydraContentType.isXydraUri(contentTypeIdentifier)) {
				return XydraContentType.parseXydraUri(contentTypeIdentifier);
			}
	        return parseUri(contentTypeIdentifier);
	    }
		return IanaContentType.parseIanaContentType(contentTypeIdentifier);
    }
	
	public static final Pattern PATTERN_START_IANA_CONTENTTYPE = Pattern
			.compile("[a-z0-9][-a-z0-9!#$&^_.+]*[/]");
	public static final Pattern PATTERN_START_URI = Pattern
			.compile("[a-z][a-z0-9+-.]*[:]");

	/**
	 * 
	 * @param contentTypeIdentifier
	 * @return true if the contentTypeIdentifier looks like a URI (has a prefix) as opposed to being
	 * an Iana content type like "application/octet-stream".
	 */
	public static boolean isUriInsteadofIanaContentType(String contentTypeIdentifier) {
		// TODO implement performantly
		Matcher mUri = PATTERN_START_URI.matcher(contentTypeIdentifier);
		boolean isUri = mUri.find() && mUri.start() == 0;

		Matcher mIana = PATTERN_START_IANA_CONTENTTYPE.matcher(contentTypeIdentifier);
		boolean isIana = mIana.find() && mIana.start() == 0;

		// For a URI the IANA pattern fails at position 0, since the colon after http is outside
		// its character class; with assertions off, anything without a leading scheme counts as
		// IANA.
		assert isUri ^ isIana : "contentTypeId format '" + contentTypeIdentifier + "'";
		return isUri;
	}

	/**
	 * Must stay above the static block that writes to them, as static initializers run in textual
	 * order.
	 */
	private static final Map<IContentType,String> contentType2canonicalUri = new HashMap<IContentType,String>();
	private static final Map<IContentType,String> contentType2canonicalIanaString = new HashMap<IContentType,String>();
	static {
		// Equivalent string, boolean, double and int types from different systems share one
		// canonical form here.
		defineCanonicalIanaString(XsdContentType.XSD_STRING, IanaContentType.TEXT_PLAIN.getAsIanaContentTypeString());
		defineCanonicalIanaString(XydraContentType.STRING, IanaContentType.TEXT_PLAIN.getAsIanaContentTypeString());

		defineCanonicalUri(IanaContentType.TEXT_PLAIN, XsdContentType.XSD_STRING.getUri());
		defineCanonicalUri(XydraContentType.STRING, XsdContentType.XSD_STRING.getUri());
		defineCanonicalUri(XydraContentType.BOOLEAN, XsdContentType.XSD_BOOLEAN.getUri());
		defineCanonicalUri(XydraContentType.DOUBLE, XsdContentType.XSD_DOUBLE.getUri());
		defineCanonicalUri(XydraContentType.INT, XsdContentType.XSD_INT.getUri());
	}

	
	/**
	 * Checks Xydra datatype URIs in two capitalizations; the asserts only run with assertions
	 * enabled.
	 */
	public static void main(String[] args) {
		String[] xydraUri = {
			"http://purl.org/net/xydra/datatypes#String",
			"http://purl.org/net/xydra/datatypes#string",
		};
		for(String s : xydraUri) {
			assert isUriInsteadofIanaContentType(s);
			assert XydraContentType.parseXydraUri(s) != null;
			assert parseUri(s) != null;
		}
    }

	
}
