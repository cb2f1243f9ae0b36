/*
 * Decorates rendered wiki HTML so each headline can be edited on its own. Every h1–h6 element is
 * matched back to a "!"-prefixed headline in the wiki source. Headlines found exactly once get
 * data-start/data-end source offsets and an edit link from the Router. A first pass collects
 * matched parts in HTML order; a second rebuilds the HTML, copying the text between parts
 * unchanged.
 */
package de.dalsano.dwz1.webgui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.core.util.RegExUtil;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class PartialEditLinks {

	private static final Logger log = LoggerFactory
	        .getLogger(PartialEditLinks.class);

	/**
	 * One matched headline: its tag name, attributes and text from the HTML, its start and end
	 * offsets in the HTML, and the offset where its wiki headline starts in the source.
	 */
	private static class SourcePart {
		String attributes;
		int startWikiSource;
		String tagName;
		String tagContent;
		int startWikiHtml;
		int endWikiHtml;

		public SourcePart(String attributes, int startWikiSource,
		        String tagName, int startWikiHtml, int endWikiHtml,
		        String tagContent) {
			this.attributes = attributes;
			this.startWikiSource = startWikiSource;
			this.tagName = tagName;
			this.startWikiHtml = startWikiHtml;
			this.endWikiHtml = endWikiHtml;
			this.tagContent = tagContent;
		}
	}

	/**
	 * Group 1 is the tag name, 2 the raw attribute text with its leading space, and 3 the headline
	 * text, which may contain no '<', so headlines with nested markup are not matched. The closing
	 * level need not equal the opening one.
	 */
	static final Pattern p_HTML_HEADLINE = Pattern
	        .compile("<([hH][1-6])([^>]*)>([^<]+)</[hH][1-6]>");

	/**
	 * Adds a partial-edit link to each html headline whose text occurs exactly
	 * once as a headline in the wiki source.
	 * 
	 * @return decorated html
	 */
	public static String addPartialEditLinks(XId itemId, String wikiSource,
	        String wikiHtml) {
		assert wikiHtml != null;

		List<SourcePart> list = new ArrayList<SourcePart>();

		Matcher m_html = p_HTML_HEADLINE.matcher(wikiHtml);
		while (m_html.find()) {
			int startWikiHtml = m_html.start();
			int endWikiHtml = m_html.end();
			String tagName = m_html.group(1);
			String att = m_html.group(2);
			String content = m_html.group(3);

			// Matches one or more '!', optional spaces, then the headline text taken literally
			// after regexEncode.
			String source_headlineContent = "[!]+ *"
			        + RegExUtil.regexEncode(content);
			Pattern p_headlineContent = Pattern.compile(source_headlineContent);
			Matcher m_wikiSource = p_headlineContent.matcher(wikiSource);
			if (m_wikiSource.find()) {
				int startWikiSource = m_wikiSource.start();
				// only allow anchors that occur uniquely -- otherwise position is not
				// clear
				if (m_wikiSource.find(m_wikiSource.end())) {
					log.info("String '" + content
					        + "' found multiple times in wiki source, not usable as anchor");
				} else {
					// all good
					SourcePart sourcePart = new SourcePart(att, startWikiSource,
					        tagName, startWikiHtml, endWikiHtml, content);
					list.add(sourcePart);
				}
			} else {
				// Such headlines are left undecorated.
				log.warn("String '" + content
				        + "' found in headline in html, but not in source");
			}
		}

		// With nothing matched, the input HTML is returned as is.
		if (list.size() == 0) {
			return wikiHtml;
		}

		// build
		StringBuilder b = new StringBuilder();
		int lastHtmlEnd = 0;
		for (int i = 0; i < list.size(); i++) {
			// copy html from last tag
			SourcePart part = list.get(i);
			int startHtml = part.startWikiHtml;
			// Copies the HTML between the previous decorated headline's end and this one's start.
			if (startHtml > 0) {
				String copy = wikiHtml.substring(lastHtmlEnd, startHtml);
				b.append(copy);
			}
			// append tag
			String tagName = part.tagName;
			String att = part.attributes;
			String content = part.tagContent;
			int startSource = part.startWikiSource;

			int endSource;
			// A part's source range ends where the next part's headline begins. In main's example,
			// "!! Hello" starts at 4 and "!!AAA" at 22 in a 32-character source, giving Hello 4–22
			// and AAA 22–32.
			if (i + 1 < list.size()) {
				endSource = list.get(i + 1).startWikiSource;
			} else {
				endSource = wikiSource.length();
			}

			// Rebuilt tag keeps the original attributes and text, adds the source offsets as data
			// attributes, and puts the edit link, with a non-breaking space as its text, inside
			// the headline.
			b.append("<");
			b.append(tagName);
			b.append(att);
			b.append(" data-start='");
			b.append(startSource);
			b.append("'");
			b.append(" data-end='");
			b.append(endSource);
			b.append("'");
			b.append(">");
			b.append(content);
			b.append("<a class='editpart' href='");
			b.append(Router.get().url_item_edit("" + itemId, "" + startSource,
			        "" + endSource));
			b.append("'>");
			b.append("&nbsp;");
			b.append("</a>");
			b.append("</");
			b.append(tagName);
			b.append(">");

			lastHtmlEnd = part.endWikiHtml;
		}
		// Copies any HTML after the last decorated headline.
		if (lastHtmlEnd < wikiHtml.length()) {
			String copy = wikiHtml.substring(lastHtmlEnd);
			b.append(copy);
		}
		return b.toString();
	}

	public static void main(String[] args) {
		String source = "Baz\n!! Hello\nFooo Bar\n!!AAA\nhuhu";
		String html = "Baz<h2 class='foo'>Hello</h2>Fooo Bar<h2 class='aaa'>AAA</h2>";
		XId itemId = Base.toId("HelloWorld");
		System.out.println(addPartialEditLinks(itemId, source, html));
	}
}
