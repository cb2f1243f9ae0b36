/*
 * Turns a URL into a short display label by trying patterns in a fixed order: Wikipedia article,
 * Stack Overflow question, other Stack Exchange site, Google search, localhost query table, any
 * www .com address, and finally an e-mail check. The first rule that yields a label returns it; a
 * .com address with no usable path segment falls through to the e-mail check. Null means no rule
 * applied.
 */
package de.dalsano.mybase.model.content;

import de.dalsano.texthtml.text.CamelCase;
import de.dalsano.texthtml.text.JspWikiSyntax;
import de.dalsano.texthtml.text.TextTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Render Web URLs of a known service as a human-readable short label.
 * 
 */
public class PrettyLink {

	static final Pattern WIKIPEDIA = Pattern.compile("https?://([^.]+)[.]wikipedia[.][^.]+/wiki/(.*)");
	static final Pattern STACK_OVERFLOW = Pattern.compile("https?://stackoverflow.com/questions/[^/]+/(.*)");
	static final Pattern STACK_EXCHANGE = Pattern.compile("https?://([^.]+)[.]stackexchange.com/questions/[^/]+/(.*)");
	static final Pattern GOOGLE = Pattern.compile("https?://www.google[.]([^.]+)/#q=(.*)");
	static final Pattern DOTCOM = Pattern.compile("https?://www[.]([^.]+)[.]com/(.*)");
	/**
	 * Group 1 is the subjects value up to the first '.', '&' or '?', and a following '&' parameter
	 * is required for a match.
	 */
	static final Pattern DWZ = Pattern.compile("https?://localhost:[0-9]+/query/table\\?subjects=([^.\\&?]+)\\&.*");

	public static final String LINK_SYMBOL = "\u25BA";
	public static final String ENVELOPE_SYMBOL = "\u2709";
	public static final String DWZ_SYMBOL = "\u2604";

	/**
	 * @param fullUri uri, not null
	 * @return nice title or null
	 */
	public static String toPrettyLinkText(String fullUri) {
		assert fullUri != null;

		// wikipedia
		Matcher m = WIKIPEDIA.matcher(fullUri);
		if (m.matches()) {
			String lang = m.group(1);
			String articleTitle = m.group(2);
			return LINK_SYMBOL + "WP:" + lang + "/" + TextTool.urlDecode(articleTitle.replace("_", " "));
		}

		// stackoverflow
		m = STACK_OVERFLOW.matcher(fullUri);
		if (m.matches()) {
			String question = m.group(1);
			// The slug after the question number is split on hyphens into words; the numeric id is
			// discarded.
			return LINK_SYMBOL + "SO:" + CamelCase.convertTo__Word_Word_Word(question.split("-"));
		}

		// other stackexchange
		m = STACK_EXCHANGE.matcher(fullUri);
		if (m.matches()) {
			String topic = m.group(1);
			String question = m.group(2);
			// The subdomain becomes the upper-cased prefix, e.g. 'productivity' gives
			// 'PRODUCTIVITY:'.
			return LINK_SYMBOL + topic.toUpperCase() + ":" + CamelCase.convertTo__Word_Word_Word(question.split("-"));
		}

		// google
		m = GOOGLE.matcher(fullUri);
		if (m.matches()) {
			String country = m.group(1);
			String query = m.group(2);
			return LINK_SYMBOL + "Google." + country + ":" + TextTool.urlDecode(query);
		}

		// MBase DWZ
		m = DWZ.matcher(fullUri);
		if (m.matches()) {
			String subjects = m.group(1);
			// Subjects are separated by the percent-encoded comma %2C; e.g.
			// subjects=apple%2Cpear&x=1 gives 'Compare: ' and the title-cased subjects joined by
			// ',', prefixed with DWZ_SYMBOL.
			String[] sbj = subjects.split("%2C");
			StringBuilder b = new StringBuilder("");
			b.append("Compare: ");

			for (int i = 0; i < sbj.length; i++) {
				if (i > 0) {
					b.append(",");
				}
				b.append(TextTool.toTitleCase(sbj[i]));
			}

			return DWZ_SYMBOL + b.toString();
		}

		// .com
		m = DOTCOM.matcher(fullUri);
		if (m.matches()) {
			String site = m.group(1);
			String prettySite = TextTool.toTitleCase(site);
			String path = m.group(2);
			String[] parts = path.split("[./?&]");
			/*
			 * click through all path segments and look for the last one that looks relevant for an article
			 */
			String maybeTheTitle = null;
			for (String part : parts) {
				if (part.length() > 2) {
					if (!TextTool.containsOneOf(part, new char[] { '_', '=' })) {
						if (!TextTool.containsOnly(part, new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' }))
							maybeTheTitle = part.replace("-", " ");
					}
				}
			}
			if (maybeTheTitle != null) {
				return LINK_SYMBOL + prettySite + ":" + TextTool.urlDecode(maybeTheTitle);
			}
		}

		if (JspWikiSyntax.isEmailAddress(fullUri)) {
			String s = fullUri;
			// A leading 'mailto:' is removed so only the address follows the envelope symbol.
			if (fullUri.startsWith("mailto:")) {
				s = s.substring("mailto:".length());
			}
			return ENVELOPE_SYMBOL + s;
		}

		return null;
	}

	static String[] TEST = { "https://en.wikipedia.org/wiki/Turkish_coffee", "https://de.wikipedia.org/wiki/Homotopie-Kategorie",
			"https://zh.wikipedia.org/wiki/%E5%90%8C%E5%80%AB%E7%AF%84%E7%96%87",
			"http://stackoverflow.com/questions/28438898/red5-error-creating-bean-with-name-web-scope",
			"http://productivity.stackexchange.com/questions/13783/how-do-i-keep-working-if-im-going-to-die-anyway", "https://www.google.com/#q=foo",
			"https://www.google.de/#q=foo",
			"https://www.facebook.com/events/389299041230606/?ref=notif&notif_t=plan_user_invited",
			"https://www.facebook.com/sampleuser",
			"https://www.facebook.com/500108777/posts/10152815900103778/?pnref=story",
			"https://www.youtube.com/watch?v=vv7KDitLZQk",
			"http://www.amazon.de/gp/product/B00JH0CSUY/ref=aa_aaaaaa_gw_p23_d7_i3?pf_rd_m=A3JWFAKR8YB7XF&pf_rd_s=foo",
			"http://www.amazon.de/Microcell-Speicherkarte-micro-karte-Microsoft/dp/B00JIN1K18/ref=pd_eegy_ce_img_z",
			"https://www.linkedin.com/profile/view?id=1234567&authType=name&authToken=TOKEN&trk=wfp-prof",
			"http://www.barnesandnoble.com/u/NOOK-Book-eBook-store/379003094/",
			"http://www.barnesandnoble.com/w/one-night-jodi-ellen-malpas/1120350045?ean=9781455559381",
			"http://www.buch.de/shop/home/rubrikartikel/die_tage_in_paris/jojo_moyes/ISBN3-499-26790-X/ID40350853.html;jsessionid=1BF0E22C67EA28F707FAF98F7076751D.tc1p",
			"test@example.com", "http://localhost:8888/item/http---www.apache.org-licenses-" };

	/**
	 * Prints one symbol line, then the label or null for each TEST entry.
	 */
	public static void main(String[] args) {
		System.out.println("\u2604");
		for (String s : TEST) {
			System.out.println(toPrettyLinkText(s));
		}
	}

}
