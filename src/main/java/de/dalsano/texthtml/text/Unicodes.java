package de.dalsano.texthtml.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.xydra.index.impl.IntegerRangeIndex;

/**
 * Character sets and character classes.
 */
public class Unicodes {

	public static final Charset UTF8 = StandardCharsets.UTF_8;

	/**
	 * Kinds of characters that matter when splitting CamelCase; {@link #None} stands for "no
	 * character yet".
	 */
	public static enum KindOfCharacter {
		None, Digit, Uppercase, Lowercase, Other
	}

	/**
	 * Chars that may not appear in a name: the C0 and C1 control characters, DEL and the line and
	 * paragraph separators.
	 */
	public static final char[] unicodeNoName;

	/**
	 * Code points that separate words: controls, white space, ASCII and Latin-1 punctuation and
	 * symbols (also the "mixed" ones like '_', '×', '÷'), General Punctuation (U+2000-U+206F) and
	 * Supplemental Punctuation (U+2E00-U+2E7F), the ideographic space and the CJK comma and full
	 * stops (U+3000-U+3003). Letters and digits of all scripts are not in it.
	 */
	public static final IntegerRangeIndex unicodeSeparator_or_mixed = new IntegerRangeIndex();

	static {
		StringBuilder b = new StringBuilder();
		for (char c = 0; c < 0x20; c++) {
			b.append(c);
		}
		for (char c = 0x7F; c <= 0x9F; c++) {
			b.append(c);
		}
		// Line and paragraph separators break lines although they are not controls.
		b.append('\u2028').append('\u2029');
		unicodeNoName = b.toString().toCharArray();

		// Ranges are inclusive; the gaps are the ASCII digits and letters and the Latin-1 letters
		// U+00C0-U+00FF except × and ÷.
		unicodeSeparator_or_mixed.index(0x0000, 0x002F);
		unicodeSeparator_or_mixed.index(0x003A, 0x0040);
		unicodeSeparator_or_mixed.index(0x005B, 0x0060);
		// Includes DEL, the C1 controls, the no-break space and Latin-1 symbols such as '§' and
		// '«'.
		unicodeSeparator_or_mixed.index(0x007B, 0x00BF);
		unicodeSeparator_or_mixed.index(0x00D7, 0x00D7);
		unicodeSeparator_or_mixed.index(0x00F7, 0x00F7);
		unicodeSeparator_or_mixed.index(0x2000, 0x206F);
		unicodeSeparator_or_mixed.index(0x2E00, 0x2E7F);
		unicodeSeparator_or_mixed.index(0x3000, 0x3003);
	}

	/**
	 * @return true for a high or low surrogate, i.e. half of a surrogate pair
	 */
	public static boolean isSurrogate(final char c) {
		return Character.isSurrogate(c);
	}

	/**
	 * @param codePoint
	 * @return Digit, Uppercase (also title case), Lowercase or Other; never None
	 */
	public static KindOfCharacter getKindOfCharacter(final int codePoint) {
		if (Character.isDigit(codePoint)) {
			return KindOfCharacter.Digit;
		}
		// Title case letters such as 'ǅ' count as Uppercase.
		if (Character.isUpperCase(codePoint) || Character.isTitleCase(codePoint)) {
			return KindOfCharacter.Uppercase;
		}
		if (Character.isLowerCase(codePoint)) {
			return KindOfCharacter.Lowercase;
		}
		// Letters without case, e.g. CJK ideographs, as well as punctuation and symbols, give
		// Other.
		return KindOfCharacter.Other;
	}

}
