package de.dalsano.mybase.model.content;

import de.dalsano.itemset.impl.ItemSets;

import java.util.Map;

import org.xydra.index.impl.DebugUtils;

public class UriFormatter {

	public static final String LINK_SYMBOL = "\u25BA";

	private static final int STRING_LENGTH_LIMIT = 42;

	/**
	 * @param fullUri
	 * @param namespaceMap
	 * @param shorten cut to STRING_LENGTH_LIMIT
	 * @return URI or pretty name label
	 */
	public static String toShortAndRelevantString(String fullUri, Map<String, String> namespaceMap, boolean shorten) {
		assert fullUri != null;

		/* try namespaces first */
		String shorter = ItemSets.abbreviate(fullUri, namespaceMap, ":");
		if (shorter == null) {
			// fallback in case we know a pretty name
			shorter = PrettyLink.toPrettyLinkText(fullUri);
		} else {
			shorter = LINK_SYMBOL + shorter;
		}

		/*
		 * strip the scheme from unpretty, unshortened http uris
		 */
		if (shorter == null) {
			shorter = removeHttp(fullUri);
		}

		if (shorter == null) {
			shorter = fullUri;
		}

		if (shorten) {
			shorter = toLimitedLength(shorter);
		}
		return shorter;
	}

	public static String removeHttp(String uri) {
		if (uri.startsWith("https://www.")) {
			return LINK_SYMBOL + uri.substring("https://www.".length());
		}
		if (uri.startsWith("http://www.")) {
			return LINK_SYMBOL + uri.substring("http://www.".length());
		}
		if (uri.startsWith("https://")) {
			return LINK_SYMBOL + uri.substring("https://".length());
		}
		if (uri.startsWith("http://")) {
			return LINK_SYMBOL + uri.substring("http://".length());
		}
		return null;
	}

	public static String toLimitedLength(String s) {
		// Limit is STRING_LENGTH_LIMIT characters; how DebugUtils.toLimited cuts the text is up to
		// that method.
		return DebugUtils.toLimited(s, STRING_LENGTH_LIMIT);
	}

}
