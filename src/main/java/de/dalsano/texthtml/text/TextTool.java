package de.dalsano.texthtml.text;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xydra.index.impl.IntegerRangeIndex;

/**
 * Static helpers for plain text: padding, escapes, splitting and joining, case-aware comparison,
 * variable interpolation and URL encoding. Also exposed to Velocity templates as $TextTool.
 */
public class TextTool {

	/**
	 * Resolves the variables of {@link TextTool#interpolate(String, IReplacements)}.
	 */
	public static interface IReplacements {
		/**
		 * @param varName the name between "${" and "}"
		 * @return the replacement, or null if the variable cannot be resolved
		 */
		String getReplacement(String varName);
	}

	/** Matches a whole string that contains a variable; group 1 is the first "${name}", braces included. */
	public static final Pattern REGEX_VAR_PATTERN = Pattern.compile("(?s).*?(\\$\\{[^}]+\\}).*");

	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

	private static final String ELLIPSIS = "...";

	/**
	 * @param depth
	 * @param unit e.g. two spaces
	 * @return unit repeated depth times
	 */
	public static String indent(final int depth, final String unit) {
		StringBuilder b = new StringBuilder();
		// A depth of zero or less gives the empty string.
		for (int i = 0; i < depth; i++) {
			b.append(unit);
		}
		return b.toString();
	}

	/**
	 * @return s with padChar prepended until it has at least len chars, e.g. ("0", "7", 2) gives "07"
	 */
	public static String padLeft(final String padChar, final String s, final int len) {
		StringBuilder b = new StringBuilder();
		// Steps by the length of padChar, so a longer padChar may overshoot len, e.g. ("ab", "x",
		// 4) gives "ababx".
		for (int i = s.length(); i < len; i += padChar.length()) {
			b.append(padChar);
		}
		return b.append(s).toString();
	}

	/**
	 * @return s with padChar appended until it has at least len chars
	 */
	public static String padRight(final String padChar, final String s, final int len) {
		StringBuilder b = new StringBuilder(s);
		while (b.length() < len) {
			b.append(padChar);
		}
		return b.toString();
	}

	/**
	 * Turns backslash escapes into the chars they stand for: \n, \r, \t, \\, \", \' and \\uXXXX. Any
	 * other escape, and a trailing lone backslash, is kept as it is.
	 */
	public static String materializeEscapes(final String s) {
		// Without a backslash the same string is returned, with no copying.
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder b = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// A backslash as the last char has nothing to escape and is copied as it is.
			if (c != '\\' || i + 1 == s.length()) {
				b.append(c);
				i++;
				continue;
			}
			char next = s.charAt(i + 1);
			switch (next) {
			case 'n':
				b.append('\n');
				break;
			case 'r':
				b.append('\r');
				break;
			case 't':
				b.append('\t');
				break;
			case '\\':
			case '"':
			case '\'':
				b.append(next);
				break;
			case 'u':
				int hex = hexValue(s, i + 2, 4);
				if (hex >= 0) {
					b.append((char) hex);
					// Skips the backslash, the 'u' and the four digits; continue avoids the shared
					// i += 2 below.
					i += 6;
					continue;
				}
				b.append(c).append(next);
				break;
			default:
				b.append(c).append(next);
				break;
			}
			i += 2;
		}
		return b.toString();
	}

	/** @return the value of the count hex digits at start, or -1 if there are none */
	private static int hexValue(final String s, final int start, final int count) {
		if (start + count > s.length()) {
			return -1;
		}
		int v = 0;
		for (int i = start; i < start + count; i++) {
			int d = Character.digit(s.charAt(i), 16);
			if (d < 0) {
				return -1;
			}
			v = v * 16 + d;
		}
		return v;
	}

	/**
	 * @return s with CRLF and lone CR turned into LF
	 */
	public static String normalizeNewlines(final String s) {
		// CRLF is replaced first, so it gives one LF and not two.
		return s.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * @param charRegex a regex matching a single char, e.g. "[*#-]"
	 * @param s
	 * @return how many chars at the start of s each match charRegex, e.g. 2 for ("[*]", "** foo")
	 */
	public static int countConsecutiveMatches(final String charRegex, final String s) {
		// Compiled once and reset for each code point; matches() needs the whole one-code-point
		// string to match.
		Matcher m = Pattern.compile(charRegex).matcher("");
		int count = 0;
		int i = 0;
		while (i < s.length()) {
			int cp = s.codePointAt(i);
			int n = Character.charCount(cp);
			// A surrogate pair is tested as one string, so charRegex can match a code point
			// outside the BMP.
			if (!m.reset(s.substring(i, i + n)).matches()) {
				break;
			}
			count++;
			i += n;
		}
		return count;
	}

	public static String lowercase(final String s) {
		return s.toLowerCase();
	}

	/**
	 * @param parts
	 * @param separator
	 * @param quote if true, each part is put in double quotes, with backslash and double quote
	 *            escaped by a backslash, so that a separator inside a part stays recognisable
	 * @return the parts joined by separator
	 */
	public static String join(final Collection<String> parts, final char separator, final boolean quote) {
		StringBuilder b = new StringBuilder();
		for (Iterator<String> it = parts.iterator(); it.hasNext();) {
			String part = it.next();
			if (quote) {
				// Backslashes are doubled before quotes are escaped, else the backslashes added
				// for quotes would be doubled too; e.g. a"b gives "a\"b".
				b.append('"').append(part.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			} else {
				b.append(part);
			}
			// No separator after the last part; an empty collection gives "".
			if (it.hasNext()) {
				b.append(separator);
			}
		}
		return b.toString();
	}

	public static String joinStringBuilder(final List<StringBuilder> parts, final char separator) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				b.append(separator);
			}
			b.append(parts.get(i));
		}
		return b.toString();
	}

	/**
	 * @return true for Unicode white space, including no-break spaces
	 */
	public static boolean isWhitespace(final int codePoint) {
		// isWhitespace leaves out no-break spaces and isSpaceChar leaves out tab and line breaks,
		// so both are needed.
		return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
	}

	/**
	 * Splits s at every char contained in separatorChars; empty parts are dropped.
	 *
	 * @param s
	 * @param separatorChars each char is a separator, e.g. ", " or "=:"
	 * @param unquote if true, a part enclosed in double quotes loses them, e.g. "\"a\"" gives "a"
	 * @return the non-empty parts
	 */
	public static String[] split(final String s, final String separatorChars, final boolean unquote) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		// Runs up to i == length so the last part is flushed; adjacent separators give empty
		// parts, which are skipped.
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || separatorChars.indexOf(s.charAt(i)) >= 0) {
				if (i > start) {
					String part = s.substring(start, i);
					// A part that is a lone double quote is kept, since stripping needs a quote at
					// each end.
					if (unquote && part.length() >= 2 && part.startsWith("\"") && part.endsWith("\"")) {
						part = part.substring(1, part.length() - 1);
					}
					parts.add(part);
				}
				start = i + 1;
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Replaces each variable "${name}" in raw by its replacement. Unresolved variables (null
	 * replacement) stay as they are. Replacements are not interpolated again.
	 */
	public static String interpolate(final String raw, final IReplacements replacements) {
		Matcher m = VAR.matcher(raw);
		StringBuilder b = new StringBuilder();
		int last = 0;
		while (m.find()) {
			String replacement = replacements.getReplacement(m.group(1));
			// Appended directly, not through appendReplacement, so '$' and '\' in a replacement
			// stay literal, and the matcher never scans the replacement.
			b.append(raw, last, m.start());
			// m.group() is the whole "${name}", so an unresolved variable stays unchanged.
			b.append(replacement == null ? m.group() : replacement);
			last = m.end();
		}
		b.append(raw, last, raw.length());
		return b.toString();
	}

	/**
	 * Like {@link #interpolate(String, IReplacements)}, variables are looked up in the map.
	 */
	public static String interpolate(final String raw, final Map<String, String> map) {
		return interpolate(raw, new IReplacements() {
			@Override
			public String getReplacement(final String varName) {
				return map.get(varName);
			}
		});
	}

	/**
	 * UTF-8 URL encoding for path segments and parameters; a space becomes "%20", not "+".
	 */
	public static String urlEncode(final String s) {
		try {
			// URLEncoder turns a literal '+' into "%2B", so every '+' left in its output stands
			// for a space.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this cannot happen.
			throw new AssertionError(e);
		}
	}

	/**
	 * UTF-8 URL decoding; "+" and "%20" both give a space.
	 */
	public static String urlDecode(final String s) {
		try {
			// A malformed '%' escape makes URLDecoder throw IllegalArgumentException.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * @return s without leading and trailing white space in the sense of {@link #isWhitespace(int)},
	 *         so no-break spaces are removed too
	 */
	public static String trim(final String s) {
		int start = 0;
		int end = s.length();
		while (start < end && isWhitespace(s.codePointAt(start))) {
			// Steps by code point, so a surrogate pair is never split.
			start += Character.charCount(s.codePointAt(start));
		}
		while (end > start && isWhitespace(s.codePointBefore(end))) {
			end -= Character.charCount(s.codePointBefore(end));
		}
		return s.substring(start, end);
	}

	/**
	 * Shortens the text of o for display.
	 *
	 * @param o its toString() is used
	 * @param maxLength
	 * @return the text, or its first maxLength chars followed by "..." if it is longer (a
	 *         surrogate pair is never cut in half)
	 */
	public static String toLimitedString(final Object o, final int maxLength) {
		String s = String.valueOf(o);
		if (s.length() <= maxLength) {
			return s;
		}
		int end = maxLength;
		// Drops a high surrogate at the cut, so the result may have maxLength - 1 chars before the
		// ellipsis.
		if (end > 0 && Character.isHighSurrogate(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(0, end) + ELLIPSIS;
	}

	/**
	 * Null-safe comparison; null sorts after every string.
	 */
	public static int compare(final String a, final String b, final boolean caseMatters) {
		if (a == null) {
			return b == null ? 0 : 1;
		}
		if (b == null) {
			return -1;
		}
		return caseMatters ? a.compareTo(b) : a.compareToIgnoreCase(b);
	}

	/**
	 * Null-safe; two nulls are equal.
	 */
	public static boolean equals(final String a, final String b, final boolean caseMatters) {
		if (a == null || b == null) {
			return a == b;
		}
		return caseMatters ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	public static boolean contains(final String s, final String part, final boolean caseMatters) {
		return caseMatters ? s.contains(part) : s.toLowerCase().contains(part.toLowerCase());
	}

	/**
	 * @return true if one of the strings equals s
	 */
	public static boolean contains(final Collection<String> strings, final String s, final boolean caseMatters) {
		for (String candidate : strings) {
			if (equals(candidate, s, caseMatters)) {
				return true;
			}
		}
		return false;
	}

	public static boolean startsWith(final String s, final String prefix, final boolean caseMatters) {
		// Returns false rather than throwing when prefix is longer than s.
		return s.regionMatches(!caseMatters, 0, prefix, 0, prefix.length());
	}

	/**
	 * @return s with the first letter of each word (after start or white space) in upper case; the
	 *         rest is kept, e.g. "new york" gives "New York"
	 */
	public static String toTitleCase(final String s) {
		StringBuilder b = new StringBuilder(s.length());
		boolean wordStart = true;
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			// Only white space, also a no-break space, starts a new word; punctuation does not, so
			// "o'neil" gives "O'neil".
			if (isWhitespace(cp)) {
				wordStart = true;
			} else if (wordStart) {
				// Title case, not upper case, so a digraph like 'ǆ' becomes 'ǅ'.
				cp = Character.toTitleCase(cp);
				wordStart = false;
			}
			b.appendCodePoint(cp);
			i += Character.charCount(cp);
		}
		return b.toString();
	}

	/**
	 * @return true if s contains at least one of chars
	 */
	public static boolean containsOneOf(final String s, final char[] chars) {
		for (char c : chars) {
			if (s.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if every char of s is one of chars
	 */
	public static boolean containsOnly(final String s, final char[] chars) {
		for (int i = 0; i < s.length(); i++) {
			if (new String(chars).indexOf(s.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if codePoint is one of codePoints
	 */
	public static boolean isOneOf(final int codePoint, final int[] codePoints) {
		for (int candidate : codePoints) {
			if (candidate == codePoint) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if s has upper-case letters and no lower-case ones, e.g. "NASA" or "A-1"
	 */
	public static boolean isUpperCase(final String s) {
		boolean upper = false;
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			if (Character.isLowerCase(cp)) {
				return false;
			}
			// Digits and symbols neither set nor clear the flag, so "123" gives false.
			upper |= Character.isUpperCase(cp);
			i += Character.charCount(cp);
		}
		return upper;
	}

	/**
	 * The case-insensitive parts of a URI, scheme and host, are lower-cased; path, query and fragment
	 * keep their case.
	 */
	public static String toLowercasedURI(final URI uri) {
		String s = uri.toString();
		String scheme = uri.getScheme();
		if (scheme != null) {
			// The scheme is a prefix of the string, so only its first chars are replaced.
			s = scheme.toLowerCase() + s.substring(scheme.length());
		}
		String host = uri.getHost();
		if (host != null) {
			// The search starts after the scheme, so a host that also occurs in the scheme is not
			// matched there.
			int i = s.indexOf(host, scheme == null ? 0 : scheme.length());
			s = s.substring(0, i) + host.toLowerCase() + s.substring(i + host.length());
		}
		return s;
	}

	/**
	 * The domain part (after the last '@') is lower-cased; the local part keeps its case.
	 */
	public static String toLowercasedEmail(final String email) {
		int at = email.lastIndexOf('@');
		return email.substring(0, at + 1) + email.substring(at + 1).toLowerCase();
	}

	/**
	 * Compares a and b with all code points that lie in taboo left out, e.g. "New-York" equals
	 * "new york" if '-' and ' ' are taboo and case does not matter.
	 */
	public static boolean equalIgnoringTabooCharacters(final String a, final String b, final IntegerRangeIndex taboo,
			final boolean caseMatters) {
		return equals(withoutTaboo(a, taboo), withoutTaboo(b, taboo), caseMatters);
	}

	private static String withoutTaboo(final String s, final IntegerRangeIndex taboo) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			if (!taboo.isInInterval(cp)) {
				b.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return b.toString();
	}

	/**
	 * A substring that never throws: start and end are clamped to the bounds of s.
	 *
	 * @param s
	 * @param start inclusive
	 * @param end exclusive; -1 for the end of s
	 * @return the part of s between start and end, "" if end <= start
	 */
	public static String substring(final String s, final int start, final int end) {
		// start is clamped to 0..length and end to from..length, so end <= start gives "".
		int from = Math.max(0, Math.min(start, s.length()));
		// Only -1 means the end of s; any other negative end gives "".
		int to = end == -1 ? s.length() : Math.max(from, Math.min(end, s.length()));
		return s.substring(from, to);
	}

	/**
	 * Removes the chars that XML 1.0 forbids (controls other than tab, LF and CR; lone surrogates;
	 * U+FFFE, U+FFFF) and those it discourages (U+007F-U+0084, U+0086-U+009F, U+FDD0-U+FDEF and the
	 * last two code points of every plane).
	 */
	public static String removeIllegalOrDiscouragedXml10Characters(final String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			i += Character.charCount(cp);
			// Walks by code point, so a lone surrogate comes back from codePointAt as itself and
			// is dropped, while a valid pair is kept.
			boolean illegal = cp < 0x20 && cp != 0x9 && cp != 0xA && cp != 0xD
					|| cp >= 0xD800 && cp <= 0xDFFF;
			boolean discouraged = cp >= 0x7F && cp <= 0x84 || cp >= 0x86 && cp <= 0x9F
					|| cp >= 0xFDD0 && cp <= 0xFDEF || (cp & 0xFFFE) == 0xFFFE;
			if (!illegal && !discouraged) {
				b.appendCodePoint(cp);
			}
		}
		return b.toString();
	}

}
