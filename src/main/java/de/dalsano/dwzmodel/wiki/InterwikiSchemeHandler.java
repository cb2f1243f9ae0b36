/*
 * Resolves interwiki links by looking up a scheme name in a fixed table of URL patterns and
 * putting the link's local part into the pattern. The constructor fills the table, handle performs
 * the lookup and substitution, and getSchemesIterator exposes the registered scheme names to the
 * namespace registry. Several schemes share one pattern and act as aliases.
 */
package de.dalsano.dwzmodel.wiki;

import de.dalsano.mybase.model.names.WikiNamespaceRegistry;

import java.util.Iterator;

import org.xydra.index.impl.MapIndex;

public class InterwikiSchemeHandler implements WikiNamespaceRegistry.ISchemeHandler {

	/**
	 * Maps a scheme name to a URL pattern; every "%s" in the pattern is replaced by the local part
	 * of the link.
	 */
	MapIndex<String, String> namespace2pattern = new MapIndex<String, String>();

	/**
	 * Every key is written in lower case, which matches the lowercasing done in handle. Each
	 * pattern has at least one "%s" placeholder.
	 */
	public InterwikiSchemeHandler() {
		this.namespace2pattern.index("edit",
				"http://localhost:8888/item/%s/edit");
		this.namespace2pattern.index("jspwiki",
				"http://www.ecyrd.com/JSPWiki/Wiki.jsp?page=%s");

		/* InterWiki Sites */

		this.namespace2pattern.index("wikiwikiweb", "http://c2.com/cgi/wiki?%s");
		// Pairs such as "pumawiki"/"puma", "zemm"/"zwiki", "rdfs"/"rdf" and "awiki"/"agtive" map
		// to identical patterns, so either name leads to the same page.
		this.namespace2pattern.index("twiki",
				"http://twiki.org/cgi-bin/view/TWiki/%s");
		this.namespace2pattern.index("meatballwiki",
				"http://usemod.com/cgi-bin/mb.pl?%s");
		this.namespace2pattern.index("wikipedia",
				"http://www.wikipedia.com/wiki/%s");
		this.namespace2pattern.index("google",
				"http://www.google.com/search?q=%s");
		this.namespace2pattern.index("dewikipedia",
				"http://de.wikipedia.com/wiki/%s");
		this.namespace2pattern
				.index("konwiki",
						"http://wiki-a.example:8090/KonWiki/Wiki.jsp?page=%s");
		this.namespace2pattern.index("inkwiki",
				"http://wiki-b.example/JSPWiki/Wiki.jsp?page=%s");
		this.namespace2pattern.index("awiki",
				"https://admin.info.uni-karlsruhe.de/awiki/%s");
		this.namespace2pattern.index("agtive",
				"https://admin.info.uni-karlsruhe.de/awiki/%s");
		this.namespace2pattern.index("pumawiki",
				"http://wiki-c.example:8080/wiki/Wiki.jsp?page=%s");
		this.namespace2pattern.index("puma",
				"http://wiki-c.example:8080/wiki/Wiki.jsp?page=%s");
		this.namespace2pattern.index("c2", "http://www.c2.com/cgi/wiki?%s");

		this.namespace2pattern.index("zemm",
				"http://wiki-d.example/zwiki/%s");
		this.namespace2pattern.index("zwiki",
				"http://wiki-d.example/zwiki/%s");

		// press archive article search, the search term replaces %s
		this.namespace2pattern
				.index("cz",
						"http://archiv.industrienet.de/far/suchen?p_action=Suchen&p_server=archiv.industrienet.de&P_OBJEKT=11&P_JAHRGANG=-1&P_Ausgabe=-1&p_id=&P_SUCHSTRING=%s");

		this.namespace2pattern.index("netzwerk",
				"http://wiki-e.example/main/Wiki.jsp?page=%s");
		this.namespace2pattern.index("wal",
				"http://wiki-e.example/wal/Wiki.jsp?page=%s");
		this.namespace2pattern.index("xamde",
				"http://wiki-e.example/main/Wiki.jsp?page=%s");
		this.namespace2pattern.index("xam",
				"http://wiki-e.example/main/Wiki.jsp?page=%s");
		this.namespace2pattern.index("a2",
				"http://wiki-e.example/art---attack/Wiki.jsp?page=%s");

		this.namespace2pattern.index("rdfs",
				"http://www.w3.org/TR/rdf-schema///ch_%s");
		this.namespace2pattern.index("rdf",
				"http://www.w3.org/TR/rdf-schema///ch_%s");
		this.namespace2pattern.index("owl",
				"http://www.w3.org/TR/owl-ref///%s-def");

		this.namespace2pattern.index("dc ",
				"http://dublincore.org/documents/dcmi-terms///%s");
		this.namespace2pattern.index("research ",
				"http://wiki-e.example/research/Wiki.jsp?page=%s");
		// The pattern adds a fixed extra word after the term, so the resulting search combines
		// both.
		this.namespace2pattern.index("citeseer",
				"http://www.google.com/search?q=%s citeseer");

		this.namespace2pattern.index("search",
				"http://localhost:9999/wiki/Search.jsp?query=%s&ok=Finden%21");

		this.namespace2pattern.index("aifbdoc",
				"http://www.aifb.uni-karlsruhe.de/cgi-bin/MoinMoin/cgi-bin/moin.cgi/%s");
		this.namespace2pattern.index("ls3",
				"http://km.aifb.uni-karlsruhe.de/snipsnap/space/%s");
		this.namespace2pattern
				.index("aifb", "http://km.aifb.uni-karlsruhe.de/Wikis/%s");

		/* Personal InterWiki for persisted URLs */
		this.namespace2pattern.index("project",
				"file://localhost/p:/%s/");
		// These file-scheme patterns put the local part in as a directory segment followed by a
		// slash, for example "w:Docs" becomes a local file URL ending in "/w:/Docs/".
		this.namespace2pattern.index("w", "file://localhost/w:/%s/");

		this.namespace2pattern.index("rudis",
				"http://km.aifb.uni-karlsruhe.de/snipsnap/space/%s");
		this.namespace2pattern.index("ontoworld", "http://wiki.ontoworld.org/index.php/%s");
		this.namespace2pattern.index("nepo", "http://nepomuk.semanticdesktop.org/xwiki/bin/Main/%s");
		this.namespace2pattern.index("nepoc", "http://www.semanticdesktop.org/xwiki/bin/Wiki/%s");
	}

	/**
	 * Lowercases the scheme before the lookup, so handle("EDIT", "Home") finds the "edit" pattern
	 * and returns it with "Home" in place of "%s". The local part is inserted as given, with no
	 * URL encoding, and String.replace substitutes every occurrence.
	 */
	@Override
	public String handle(String scheme, String localPart) {
		String pattern = this.namespace2pattern.lookup(scheme.toLowerCase());
		assert pattern != null : "scheme was registered for '" + scheme
				+ "' but cannot handle it; no pattern;";
		return pattern.replace("%s", localPart);
	}

	/**
	 * Iterates the keys of the table, which are the schemes this handler answers for in handle.
	 */
	@Override
	public Iterator<String> getSchemesIterator() {
		return this.namespace2pattern.keyIterator();
	}

}
