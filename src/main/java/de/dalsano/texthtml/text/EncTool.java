package de.dalsano.texthtml.text;

import de.dalsano.texthtml.html.SharedHtmlUtils;

/**
 * Encodings of text for HTML, CSS and file names. Its one instance is exposed to Velocity
 * templates as $enc.
 */
public class EncTool {

	/**
	 * The methods are static; this one instance only gives Velocity templates an object to call
	 * them on.
	 */
	private static final EncTool INSTANCE = new EncTool();

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Chars that are not allowed in file names on common file systems, plus the escape char '%' */
	private static final String FILENAME_RESERVED = "%/\\:*?\"<>|";

	public static EncTool getInstance() {
		return INSTANCE;
	}

	/**
	 * @return two lower-case hex digits per byte, e.g. {0x0a, (byte) 0xff} gives "0aff"
	 */
	public static String bytesToHex(final byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask is needed because the shift keeps the sign of a negative byte, e.g. (byte)
			// 0xff >> 4 is -1.
			chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * @return plain text escaped for use in HTML text and attribute values
	 */
	public static String htmlText(final String s) {
		return SharedHtmlUtils.htmlEncode(s);
	}

	/**
	 * Makes a string usable as CSS class name or id, in HTML and in a style sheet selector without
	 * further escaping: ASCII letters, digits, '-' and '_' are kept, every other code point becomes
	 * '_', its hex value and '_' (e.g. "a:b" gives "a_3a_b"). A result that would start with a digit
	 * or with '-' and a digit or '-' gets a leading '_'.
	 */
	public static String escapeCssIdOrClassname(final String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			if (cp >= 'a' && cp <= 'z' || cp >= 'A' && cp <= 'Z' || cp >= '0' && cp <= '9' || cp == '-' || cp == '_') {
				// The cast is lossless: cp is ASCII in this branch.
				b.append((char) cp);
			} else {
				b.append('_').append(Integer.toHexString(cp)).append('_');
			}
			// A surrogate pair is one code point and gives one escape, e.g. U+1F600 becomes
			// "_1f600_".
			i += Character.charCount(cp);
		}
		int start = b.length() > 0 && b.charAt(0) == '-' ? 1 : 0;
		// E.g. "9a" gives "_9a", "-1" gives "_-1" and "--x" gives "_--x"; an empty string stays
		// empty.
		if (b.length() > start && (Character.isDigit(b.charAt(start)) || start == 1 && b.charAt(1) == '-')) {
			b.insert(0, '_');
		}
		return b.toString();
	}

	/**
	 * Makes a name usable as a file or directory name: the chars of "%/\:*?\"<>|" and control chars
	 * become '%' and two hex digits (e.g. "a/b" gives "a%2fb"); everything else, also non-ASCII
	 * letters and blanks, is kept. Reversed by {@link #unescapeFilename(String)}.
	 */
	public static String escapeFilename(final String name) {
		StringBuilder b = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// '%' is escaped too, so every '%' in the result starts an escape. All escaped chars
			// lie below 0x80, so two hex digits always suffice.
			if (c < 0x20 || c == 0x7F || FILENAME_RESERVED.indexOf(c) >= 0) {
				b.append('%').append(HEX[(c >> 4) & 0x0f]).append(HEX[c & 0x0f]);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Reverses {@link #escapeFilename(String)}: each '%' with two hex digits becomes that char; a
	 * '%' without two hex digits is kept.
	 */
	public static String unescapeFilename(final String filename) {
		StringBuilder b = new StringBuilder(filename.length());
		int i = 0;
		while (i < filename.length()) {
			char c = filename.charAt(i);
			// Both hex digits must lie inside the string, so a trailing "%2" is kept as it is.
			if (c == '%' && i + 2 < filename.length() && Character.digit(filename.charAt(i + 1), 16) >= 0
					&& Character.digit(filename.charAt(i + 2), 16) >= 0) {
				b.append((char) Integer.parseInt(filename.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				b.append(c);
				i++;
			}
		}
		return b.toString();
	}

}
