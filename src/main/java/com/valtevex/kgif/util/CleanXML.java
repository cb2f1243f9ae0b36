package com.valtevex.kgif.util;

/**
 * Keeps text within the characters XML 1.0 allows as content.
 */
public class CleanXML {

	/**
	 * @return true for an XML 1.0 Char: #x9, #xA, #xD, #x20-#xD7FF, #xE000-#xFFFD, #x10000-#x10FFFF
	 *         (so U+FFFD is valid)
	 */
	public static boolean isValidXmlContentChar(final int c) {
		return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
				|| (c >= 0x10000 && c <= 0x10FFFF);
	}

	/**
	 * @return s without the code points that are not valid XML 1.0 content; null for null
	 */
	public static String cleanStringForValidXmlContent(final String s) {
		if (s == null) {
			return null;
		}
		final StringBuilder b = new StringBuilder(s.length());
		// Whole code points are kept, so a valid surrogate pair stays one character. A lone
		// surrogate falls in D800-DFFF and is dropped.
		s.codePoints().filter(CleanXML::isValidXmlContentChar).forEach(b::appendCodePoint);
		return b.toString();
	}

}
