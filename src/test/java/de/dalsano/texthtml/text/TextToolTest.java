package de.dalsano.texthtml.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class TextToolTest {

	@Test
	public void shortensLongTextForDisplay() {
		assertEquals("short", TextTool.toLimitedString("short", 5));
		assertEquals("abcde...", TextTool.toLimitedString("abcdefgh", 5));
		// a surrogate pair at the cut is dropped as a whole
		assertEquals("ab...", TextTool.toLimitedString("ab\ud83d\ude00cd", 3));
	}

	@Test
	public void rendersPlainTextAsSafeHtmlWithLinks() {
		assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", EncTool.htmlText("a <b> & \"c\""));
		assertEquals("1 &lt; 2 see <a target=\"_blank\" class=\"partial auto\" href=\"http://example.com/x\">"
				+ "example.com/x</a> now", TextRenderer.renderAsSafeHtml("1 < 2 see example.com/x now"));
		assertEquals("see <a target=\"_blank\" class=\"full auto\" href=\"https://x.com/y\">https://x.com/y</a> now",
				TextRenderer.renderAsSafeHtml("see https://x.com/y now"));
	}

	@Test
	public void interpolatesVariablesAndKeepsUnresolvedOnes() {
		Map<String, String> map = Collections.singletonMap("this", "item_3a_1");
		assertEquals(".item_3a_1 { color: red } ${other}", TextTool.interpolate(".${this} { color: red } ${other}", map));
		assertEquals("${dir}", matchGroup("cd ${dir}/x && ${b}"));
	}

	private static String matchGroup(final String s) {
		java.util.regex.Matcher m = TextTool.REGEX_VAR_PATTERN.matcher(s);
		assertTrue(m.matches());
		return m.group(1);
	}

	@Test
	public void joinsQuotedAndSplitsAtSeparatorChars() {
		assertEquals("\"a\",\"b,c\",\"q\\\"x\"", TextTool.join(Arrays.asList("a", "b,c", "q\"x"), ',', true));
		assertArrayEquals(new String[] { "a=b", "x='y'" }, TextTool.split("a=b,  x='y' ", ", ", false));
		assertArrayEquals(new String[] { "k", "v" }, TextTool.split("\"k\"=\"v\"", "=:", true));
	}

	@Test
	public void materializesEscapesAndNormalizesNewlines() {
		assertEquals("a\tb\u00e4 \\x \"q\" \\", TextTool.materializeEscapes("a\\tb\\u00e4 \\x \\\"q\\\" \\"));
		assertEquals("a\nb\nc\n", TextTool.normalizeNewlines("a\r\nb\rc\n"));
		assertEquals(2, TextTool.countConsecutiveMatches("[*#]", "*# foo"));
		assertEquals("07:05", TextTool.padLeft("0", "7", 2) + ":" + TextTool.padLeft("0", "5", 2));
	}

	@Test
	public void comparesNullSafeAndWithOrWithoutCase() {
		assertTrue(TextTool.compare("apple", "Banana", false) < 0);
		assertTrue(TextTool.compare("apple", "Banana", true) > 0);
		assertTrue(TextTool.compare(null, "a", false) > 0);
		assertEquals(0, TextTool.compare(null, null, false));
		assertTrue(TextTool.equals("NASA", "nasa", false));
		assertFalse(TextTool.equals("NASA", "nasa", true));
		assertTrue(TextTool.startsWith("DenkWerkzeug", "denk", false));
		assertTrue(TextTool.contains(Arrays.asList("SandBox", "WikiPage"), "sandbox", false));
	}

	@Test
	public void namesIgnoreBlanksAndSeparators() {
		assertEquals("x", TextTool.trim("\u00a0 x\t"));
		assertTrue(TextTool.equalIgnoringTabooCharacters("New-York", "new york", Unicodes.unicodeSeparator_or_mixed, false));
		assertFalse(TextTool.equalIgnoringTabooCharacters("New-York", "Newark", Unicodes.unicodeSeparator_or_mixed, false));
		assertTrue(TextTool.containsOneOf("a\nb", Unicodes.unicodeNoName));
	}

	@Test
	public void escapesFileAndCssNamesReversibly() {
		String fileName = EncTool.escapeFilename("My: Notes/50%");
		assertEquals("My%3a Notes%2f50%25", fileName);
		assertEquals("My: Notes/50%", EncTool.unescapeFilename(fileName));
		assertEquals("cds_3a_hasType", EncTool.escapeCssIdOrClassname("cds:hasType"));
		assertEquals("_1a", EncTool.escapeCssIdOrClassname("1a"));
	}

	@Test
	public void urlEncodesPathSegmentsReversibly() {
		assertEquals("a%20b%2F%7Bvar%7D", TextTool.urlEncode("a b/{var}"));
		assertEquals("a b/{var}", TextTool.urlDecode("a%20b%2F%7Bvar%7D"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsBrokenUrlEscape() {
		TextTool.urlDecode("100%");
	}

}
