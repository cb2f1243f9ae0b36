/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.xml;

/**
 * Escapes text for XML and HTML content and quoted attribute values. GWT-translatable.
 */
public class XmlEncoder {

	/**
	 * @param s text, not null
	 * @return s with &amp;, &lt;, &gt;, &quot; and &#39; escaped, and every control char below
	 *         U+0020 except tab and newline written as a hex char reference (so that, e.g., a
	 *         carriage return survives an XML parser)
	 */
	public static String encode(final String s) {
		StringBuilder b = null;
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			final String esc;
			switch (c) {
			case '&':
				esc = "&amp;";
				break;
			case '<':
				esc = "&lt;";
				break;
			case '>':
				esc = "&gt;";
				break;
			case '"':
				esc = "&quot;";
				break;
			case '\'':
				esc = "&#39;";
				break;
			default:
				esc = c < 0x20 && c != '\t' && c != '\n' ? "&#x" + Integer.toHexString(c).toUpperCase() + ";" : null;
			}
			if (esc != null && b == null) {
				b = new StringBuilder(s.length() + 16);
				b.append(s, 0, i);
			}
			if (b != null) {
				if (esc == null) {
					b.append(c);
				} else {
					b.append(esc);
				}
			}
		}
		return b == null ? s : b.toString();
	}

}
