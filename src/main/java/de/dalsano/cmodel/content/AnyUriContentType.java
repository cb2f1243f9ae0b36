package de.dalsano.cmodel.content;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * some random uri as contentTypeUri.
 * 
 */
public class AnyUriContentType extends AbstractContentType implements IContentType {
	
	/**
	 * This is a static cache shared by all callers, keyed by URI. The constructor registers each
	 * instance, so a later parse of the same URI returns the first instance. It is a plain HashMap
	 * with no synchronisation.
	 */
	private static Map<String,AnyUriContentType> uri2ct = new HashMap<String,AnyUriContentType>(); 
	
	/**
	 * The precondition is checked only when assertions are enabled. The new instance is cached by
	 * its constructor, not here.
	 */
	public static AnyUriContentType parseAnyUri(String contentTypeUri) {
		assert isAnyUri(contentTypeUri);
		AnyUriContentType previouslyCreatedContentType = uri2ct.get(contentTypeUri);
		if (previouslyCreatedContentType != null) {
			return previouslyCreatedContentType;
		}

		boolean isStringType = false;
		return new AnyUriContentType(contentTypeUri, isStringType);
	}
	
	/**
	 * This is true only when the URI-scheme pattern matches at position 0, as in "foo:bar".
	 */
	public static boolean isAnyUri(String contentTypeUri) {
		Matcher m = ContentTypes.PATTERN_START_URI.matcher(contentTypeUri);
		return m.find() && m.start() == 0; 
	}
	
	private final String uri;

	public AnyUriContentType(String uri, boolean isStringType) {
		super(TypeSystem.AnyUri, isStringType);
		assert uri != null;
		this.uri = uri;
		uri2ct.put(uri, this);
		// The size limit is checked only with assertions enabled. Without them the cache grows
		// without bound.
		assert uri2ct.size() < 1000 : "Why are so many different contentType URIs registered?";
	}

	/**
	 * @return always null, an arbitrary uri has no IANA representation
	 */
	@Override
	public String getAsIanaContentTypeString() {
		return null;
	}
	
	/**
	 * @return the uri this content type was created from
	 */
	@Override
	public String getNativeString() {
		return this.uri;
	}
	
	/**
	 * @return the uri this content type was created from
	 */
	@Override
	public String getUri() {
		return this.uri;
	}

}
