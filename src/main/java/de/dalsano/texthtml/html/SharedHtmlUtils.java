package de.dalsano.texthtml.html;

/**
 * HTML helpers that need only plain java.lang (GWT-translatable).
 */
public class SharedHtmlUtils {

	/**
	 * Escapes the chars that have a meaning in HTML text and attribute values: &amp;, &lt;, &gt;,
	 * double and single quote.
	 */
	public static String htmlEncode(final String s) {
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&#39;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

}
