package de.dalsano.texthtml.html;

import org.xydra.core.serialize.xml.XmlEncoder;

/**
 * HTML helpers, GWT-translatable.
 */
public class SharedHtmlUtils {

	/**
	 * Escapes the chars that have a meaning in HTML text and attribute values: &amp;, &lt;, &gt;,
	 * double and single quote, as {@link XmlEncoder#encode(String)} does.
	 */
	public static String htmlEncode(final String s) {
		// Only delegates, so any change to the escaped chars belongs in XmlEncoder.
		return XmlEncoder.encode(s);
	}

}
