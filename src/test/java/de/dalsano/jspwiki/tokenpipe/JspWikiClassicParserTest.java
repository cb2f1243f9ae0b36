/*
 * Feeds short wiki markup through the classic wiki parser with HTML output on and autolinks off,
 * and compares the produced HTML fragment character for character. The token pipe defaults are
 * configured once per class before any parser is built. Every link the parser reports is recorded
 * as name@context in a list held by the test instance, the context being the document id passed to
 * parse.
 */
package de.dalsano.jspwiki.tokenpipe;

import static org.junit.Assert.assertEquals;

import de.dalsano.tokenpipe.ConfParamsTokenPipe;
import de.dalsano.tokenpipe.user.pipe.link.LinkTool;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.env.Env;

public class JspWikiClassicParserTest {

	@BeforeClass
	public static void configure() {
		new ConfParamsTokenPipe().configureDefaults(Env.get().conf());
	}

	/**
	 * JUnit makes a new instance per test method, so each test starts with an empty list.
	 */
	private final List<String> links = new ArrayList<String>();

	/** Parses with the default link translator and no autolinks; records links as name@context. */
	private String html(final String wiki) throws IOException {
		JspWikiClassicParser p = new JspWikiClassicParser(null, new LinkTool.DummyLinkToHtmlTranslator(), null);
		p.setFindAutoLinks(false);
		p.setGenerateHtml(true);
		// The listener is called per item link; only the name and the context argument are kept.
		p.setItemLinkListener((name, id, text, cause, createItems, ctx) -> this.links.add(name + "@" + ctx));
		p.parse(new StringReader(wiki), "page-1");
		return p.getResultHtmlFragment().toString();
	}

	@Test
	public void headlineAndNestedList() throws IOException {
		// Three exclamation marks give an h2 heading; the blank after them stays in the heading
		// text.
		assertEquals("<h2> Title</h2>\nplain text<br/>\n", html("!!! Title\nplain text"));
		assertEquals("<ul>\n  <li data-listLevel=\"1\">one</li>\n  <ul>\n    <li data-listLevel=\"2\">deeper</li>\n  </ul>\n</ul>\n",
		        html("* one\n** deeper"));
	}

	@Test
	public void listItemLedByBlanksIsNested() throws IOException {
		// Leading blanks before a dash put the item on level 2, and the blank after the dash stays
		// in the item text.
		assertEquals("<ul>\n  <li data-listLevel=\"1\">one</li>\n  <ul>\n    <li data-listLevel=\"2\"> two</li>\n  </ul>\n</ul>\n",
		        html("* one\n  - two"));
	}

	@Test
	public void multiLineStringIsCodeAndUnclosedStringKeepsItsText() throws IOException {
		assertEquals("a <code>x\ny</code> b<br/>\n", html("a \"\"\"x\ny\"\"\" b"));
		// Without a closing triple quote the quote characters stay as escaped text.
		assertEquals("&quot;&quot;&quot;a&quot; b<br/>\n", html("\"\"\"a\" b"));
	}

	@Test
	public void emphasisAndEscapes() throws IOException {
		assertEquals("some <em>emph</em> and <strong>strong</strong><br/>\n", html("some *emph* and **strong**"));
		// backslash escapes are materialized before lines are split: \u0041 is 'A', \n a new line
		assertEquals("a A b<br/>\nc<br/>\n", html("a \\u0041 b\\nc"));
	}

	@Test
	public void linkToItemReachesTranslatorAndListener() throws IOException {
		// The dummy translator makes an anchor with a target query parameter and the wikilink
		// class.
		assertEquals("see <a href='?target=HomePage' class='wikilink'>HomePage</a><br/>\n", html("see [HomePage]"));
		assertEquals(Arrays.asList("HomePage@page-1"), this.links);
	}

	@Test
	public void malformedLineStaysText() throws IOException {
		// unclosed emphasis is rolled back, an unterminated single-line string is plain text
		assertEquals("bad **unclosed and &quot;open<br/>\n", html("bad **unclosed and \"open"));
	}

}
