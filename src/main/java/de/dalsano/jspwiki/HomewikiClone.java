/*
 * Wraps a HomewikiSource over a directory of text pages and a JspWikiClassicParser to look up
 * pages by case-insensitive name, read and save their source, and render wiki source as an HTML
 * fragment. Name lookups use the source's lowercase index, which starts empty and is filled by
 * indexFiles. Until then, getPageName, getWikiSource and htmlFragment return null for every page.
 * One parser instance is built here and reused for every render.
 */
package de.dalsano.jspwiki;

import de.dalsano.jspwiki.tokenpipe.JspWikiClassicParser;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * An attempt to build a drop-in-replacement for the internals of FileSystemProvider from JSPWiki
 * 
 * Only methods I actually need.
 * 
 *
 */
public class HomewikiClone {
	private static final Logger log = LoggerFactory.getLogger(HomewikiClone.class);
	private final HomewikiSource homewikiSource;
	private transient JspWikiClassicParser jspwikiparser;

	public HomewikiClone(File txtDir, String encoding, ILinkToHtmlTranslator linkTargetMaker) {
		this.homewikiSource = new HomewikiSource(txtDir, encoding);
		// The key set is passed as the known page names, but this parser constructor ignores it;
		// the link listener and the autolink engine are both null.
		this.jspwikiparser = new JspWikiClassicParser(homewikiSource.getPageNameSetLowerCased(), null, linkTargetMaker, null);
	}

	public HomewikiSource getHomewikiSource() {
		return this.homewikiSource;
	}

	// JSPWIKI METHODS ***********************************************************************************************************
	public String getPageName(String nameWithPossiblyWrongCasing) {
		// Returns null when no indexed page matches, for example "mainpage" before indexing, or
		// "MainPage" after.
		return this.homewikiSource.getRealName(nameWithPossiblyWrongCasing);
	}

	public String getWikiSource(String pageName) throws IOException {
		return this.homewikiSource.getWikiSource(pageName);
	}

	// EXTENSIONS ********************************************************************************************************************************

	public StringBuilder htmlFragment(String pageName, Object parseContext) throws IOException {
		String wikiSource = this.homewikiSource.getWikiSource(pageName);
		if (wikiSource == null)
			return null;
		// Null source means the page is not indexed, and this method never passes null on.
		return parseToFragment(wikiSource, parseContext);
	}

	public void indexFiles() {
		this.homewikiSource.indexFiles();
	}

	public Iterator<String> pageNamesCaseSensitiveIterator() {
		return this.homewikiSource.pageNamesCaseSensitiveIterator();
	}

	public StringBuilder parseToFragment(String wikiSource, Object parseContext) throws IOException {
		if (wikiSource == null)
			return null;
		Reader r = new StringReader(wikiSource);
		// The parse step fills the parser's sink, and the result is read from that sink right
		// after.
		this.jspwikiparser.parse(r, parseContext);
		return this.jspwikiparser.getResultHtmlFragment();
	}

	public void savePage(String realName, String wikiSyntax, boolean create) throws IOException {
		// With create false, a page missing from the index is still written to disk, but stays
		// unfindable by name until the next indexFiles.
		this.homewikiSource.setWikiSource(realName, wikiSyntax, create);
	}

}
