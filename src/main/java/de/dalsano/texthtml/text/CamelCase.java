package de.dalsano.texthtml.text;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.xydra.core.util.RegExUtil;
import org.xydra.index.impl.IntegerRangeIndex;

/**
 * Utilities for dealing with CamelCase strings.
 * 
 * 
 */
public class CamelCase {

	public CamelCase() {
	}

	@Deprecated
	public final static Pattern pattern_CAMELCASE_v1 = Pattern
	        .compile("(?U)\\b[\\w&&[^\\p{Digit}_]]+(?:[\\w&&[^\\p{javaUpperCase}]]+[\\w&&[^\\p{javaLowerCase}]]+)+[\\w&&[^_]]+\\b");

	/**
	 * Matches a single CamelCase word within word boundaries; see the comments
	 * on the alternatives below.
	 */
	public final static Pattern pattern_CAMELCASE =

	Pattern.compile(RegExUtil.unicode()
	                + RegExUtil.inWordBoundary(
					// NOTSTARTWITH NOT ENDWITH UNDERSCORE, no double underscore
					"(?!_)(?!.*__)"

					// Camel Case with one to five further parts (words,
					// acronyms or numbers)
					+ "([\\p{javaUpperCase}]+[\\p{javaLowerCase}]+(_?([\\p{javaUpperCase}]+[\\p{javaLowerCase}]*|[0-9]+)|_[\\p{javaLowerCase}]+){1,5}" // between
					+ "|" // 1-5 and...
					// Camel Case with common words (no digits)
					+ "[\\p{javaUpperCase}]+[\\p{javaLowerCase}]+(_?([\\p{javaUpperCase}]+[\\p{javaLowerCase}]+|[\\p{javaUpperCase}]+)|_[\\p{javaLowerCase}]+)+"
					// ...or CC containing a year (19xx or 20xx)
					+ "|([\\p{javaUpperCase}]+[_\\p{javaLowerCase}]*)+((19|20)[0-9]{2})[\\p{javaUpperCase}_\\p{javaLowerCase}]*"

					// close the group of alternatives
					+ ")(?<!_)"));

	public static boolean isCamelCase(String t) {
		return pattern_CAMELCASE.matcher(t).matches();
	}

	/**
	 * Split a string into fragments, where both digits and uppercase letters
	 * start a new fragment
	 * 
	 * @param token
	 *            is not null
	 * @return a non-null {@link String}[]
	 */
	public static String[] splitCamelCaseAndDigits(final String token) {
		final ArrayList<String> fragments = new ArrayList<String>();
		splitCamelCaseAndDigits(token, 0, token.length(), new IntegerRangeIndex.ISplitHandler() {

			@Override
			public void onToken(int startInclusive, int endExclusive) {
				fragments.add(token.substring(startInclusive, endExclusive));
			}

			@Override
			public void onSeparator(int startInclusive, int endExclusive) {
			}

			@Override
			public void onDone() {
			}
		});
		return fragments.toArray(new String[fragments.size()]);
	}

	/**
	 * Split a string into fragments, where both digits and uppercase letters
	 * start a new fragment
	 * 
	 * @param s
	 * @param startInclusive
	 * @param endExclusive
	 * @param splitHandler
	 */
	public static void splitCamelCaseAndDigits(String s, int startInclusive, int endExclusive,
	        IntegerRangeIndex.ISplitHandler splitHandler) {

		// Starting in None means the first char never causes a split, because there is no earlier
		// fragment to close.
		Unicodes.KindOfCharacter mode = Unicodes.KindOfCharacter.None;

		assert s != null;
		int length = endExclusive - startInclusive;
		if (length == 0)
			return;
		int fi = startInclusive;
		int i = startInclusive;
		while (i < endExclusive) {
			int codepoint = s.codePointAt(i);
			Unicodes.KindOfCharacter currentMode = Unicodes.getKindOfCharacter(codepoint);
			// A split happens only on a change of character kind into Digit or Uppercase, so
			// "abc12Def" gives "abc", "12", "Def" and a run like "ABC" stays one fragment.
			if (currentMode != mode) {
				boolean split = false;
				if (currentMode == Unicodes.KindOfCharacter.Digit) {
					split = true;
				} else if (currentMode == Unicodes.KindOfCharacter.Uppercase) {
					split = true;
				}

				// The i > fi check avoids an empty fragment when the range starts on a splitting
				// char.
				if (split && i > fi) {
					splitHandler.onToken(fi, i);
					fi = i;
				}
				mode = currentMode;
			}
			// Advance by code point width so surrogate pairs are read as one character and never
			// split.
			i += Character.charCount(codepoint);
		}
		// Emits the trailing fragment; skipped only when the range is empty, which already
		// returned above.
		if (fi < endExclusive) {
			splitHandler.onToken(fi, endExclusive);
		}
	}

	/**
	 * Expressive Name: {@link #convertTo__Word_word_word(String)}
	 *
	 * @param camelCased
	 */
	public static String convertTo__Word_word_word(String camelCased) {
		// Example: "myHTTPServer" splits into "my", "HTTPServer", giving "My httpserver".
		String[] words = de.dalsano.texthtml.text.CamelCase.splitCamelCaseAndDigits(camelCased);
		return convertTo__Word_word_word(words);
	}

	/**
	 * Joins the words after capitalizing the first word otherwise in lowercase
	 *
	 * @param words
	 * @return
	 */
	public static String convertTo__Word_word_word(String[] words) {
		if (words.length == 0) {
			return "";
		} else {
			// Only the first word is capitalized; the rest are lowercased, so acronyms lose their
			// case.
			String[] converted = new String[words.length];
			converted[0] = capitalize(words[0]);
			if (words.length > 1) {
				for (int i = 1; i < words.length; i++) {
					converted[i] = TextTool.lowercase(words[i]);
				}
			}

			return Joiner.on(" ").join(converted);
		}
	}

	/**
	 * Returns the string with its first character in upper case
	 *
	 * @param s
	 * @return
	 */
	private static String capitalize(String s) {
		if (s == null) {
			return null;
		} else if (s.length() == 0) {
			return s;
		} else {
			final int first = s.codePointAt(0);
			final int firstUpper = Character.toUpperCase(first);

			// A length of 1 means one char, so no surrogate pair can follow the first code point.
			if (s.length() == 1) {
				return new String(Character.toChars(firstUpper));
			} else {
				StringBuilder b = new StringBuilder();
				b.append(Character.toChars(firstUpper));
				b.append(s.substring(Character.charCount(first)));
				return b.toString();
			}
		}
	}

	/**
	 * Returns the string with its first character in upper case and the rest in
	 * lower case
	 *
	 * @param s
	 * @return
	 */
	private static String capitalizeFully(String s) {
		if (s == null) {
			return null;
		} else if (s.length() == 0) {
			return s;
		} else {
			final int first = s.codePointAt(0);
			final int firstUpper = Character.toUpperCase(first);

			if (s.length() == 1) {
				return new String(Character.toChars(firstUpper));
			} else {
				StringBuilder b = new StringBuilder();
				b.append(Character.toChars(firstUpper));
				b.append(s.substring(Character.charCount(first)).toLowerCase());
				return b.toString();
			}
		}
	}

	/**
	 * Expressive Name: {@link #convertTo__Word_Word_Word(String)}
	 *
	 * @param camelCased
	 */
	public static String convertTo__Word_Word_Word(String camelCased) {
		String[] words = de.dalsano.texthtml.text.CamelCase.splitCamelCaseAndDigits(camelCased);
		return convertTo__Word_Word_Word(words);
	}

	public static String convertTo__Word_Word_Word(String[] words) {
		if (words.length == 0) {
			return "";
		} else {
			String[] converted = new String[words.length];
			for (int i = 0; i < words.length; i++) {
				// Unlike the single-capitalize path, the tail of each word is lowercased, e.g.
				// "HTTP" becomes "Http".
				converted[i] = capitalizeFully(words[i]);
			}
			return Joiner.on(" ").join(converted);
		}
	}

	/**
	 * Expressive Name: {@link #convertTo__word_word_word(String)}
	 *
	 * @param camelCased
	 */
	public static String convertTo__word_word_word(String camelCased) {
		String[] words = de.dalsano.texthtml.text.CamelCase.splitCamelCaseAndDigits(camelCased);
		if (words.length > 0) {
			for (int i = 0; i < words.length; i++) {
				words[i] = TextTool.lowercase(words[i]);
			}
		}
		return Joiner.on(" ").join(words);
	}

	public static String convertTo__WordWordWord(String anyText) {
		// Splits on single space, tab, newline or hyphen; adjacent separators leave empty parts,
		// which capitalize returns unchanged and so add nothing when joined.
		String[] parts = anyText.split("[ \t\n-]");
		if (parts.length > 0) {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = capitalize(parts[i]);
			}
		}
		return Joiner.on("").join(parts);
	}
}
