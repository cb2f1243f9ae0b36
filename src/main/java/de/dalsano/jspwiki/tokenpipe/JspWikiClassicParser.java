package de.dalsano.jspwiki.tokenpipe;

import de.dalsano.tokenpipe.TokenPipeParser;
import de.dalsano.tokenpipe.user.pipe.EmphTokenPipe2;
import de.dalsano.tokenpipe.user.pipe.EscapeTokenPipe;
import de.dalsano.tokenpipe.user.pipe.HtmlEmphPipe;
import de.dalsano.tokenpipe.user.pipe.LineTypeTokenPipe;
import de.dalsano.tokenpipe.user.pipe.ListTokenPipe;
import de.dalsano.tokenpipe.user.pipe.NewLineTokenPipe;
import de.dalsano.tokenpipe.user.pipe.PreStringTokenPipe2;
import de.dalsano.tokenpipe.user.pipe.ToHtmlTokenPipe;
import de.dalsano.tokenpipe.user.pipe.link.LinkInfo;
import de.dalsano.tokenpipe.user.pipe.link.LinkPipe;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;
import de.dalsano.tokenpipe.user.sink.FlexHtmlLayerParserSink;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Example pipeline for jspwiki, generating HTML (but no link role or type info)
 * 
 * 
 */
public class JspWikiClassicParser {
	private static final Logger log = LoggerFactory.getLogger(JspWikiClassicParser.class);
	private final LinkPipe linkPipe;
	private final FlexHtmlLayerParserSink sink;
	private final TokenPipeParser stack;

	/**
	 * Builds a parser with no link handling at all, only to validate the pipe configuration and
	 * write it out as HTML.
	 */
	public static void main(String[] args) throws IOException {
		JspWikiClassicParser p = new JspWikiClassicParser((Set<String>) null, null, null, null);
		System.out.println("Validating ... _________________________________");
		p.stack.validate();
		p.stack.dumpConfig(new File("./target/pipeline.html"));
	}

	/**
	 * @param linkTargetMaker
	 *            is used for link generation
	 */
	public JspWikiClassicParser(ILinkListener linkListener, ILinkToHtmlTranslator linkTargetMaker,
			IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {
		stack = new TokenPipeParser();
		this.sink = new FlexHtmlLayerParserSink(linkTargetMaker);
		this.linkPipe = new LinkPipe(linkListener, autolinkSearchEngine);
		stack.configurePipes(this.sink,
				// wiki language level
				new PreStringTokenPipe2(), new EscapeTokenPipe(), new NewLineTokenPipe(),
				// line-oriented structure level
				new LineTypeTokenPipe(),
				this.linkPipe,
				new EmphTokenPipe2(), new ListTokenPipe(),
				// token-type specific HTML generation level
				new HtmlEmphPipe(),
				// generic HTML generation level
				new ToHtmlTokenPipe());
	}

	/**
	 * 
	 * @param knownPageNamesLowercase
	 *            is a set of the lowercase versions of all page names of
	 *            existing pages in the wiki; currently ignored
	 * @param linkTargetMaker
	 *            is used for link generation
	 */
	public JspWikiClassicParser(Set<String> knownPageNamesLowercase, ILinkListener linkListener,
			ILinkToHtmlTranslator linkTargetMaker, IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {
		this(linkListener, linkTargetMaker, autolinkSearchEngine);
	}

	public void dumpStats() {
		this.stack.dumpStats();
	}

	public StringBuilder getResultHtmlFragment() {
		return this.sink.getResultHtmlFragment();
	}

	public FlexHtmlLayerParserSink getSink() {
		return this.sink;
	}

	public TokenPipeParser getStack() {
		return this.stack;
	}

	public boolean isFindAutoLinks() {
		return this.linkPipe.isFindAutoLinks();
	}

	public void parse(Reader r, Object parseContext) throws IOException {
		this.stack.parse(r, parseContext);
	}

	public void setCreateManualLinks(boolean createManualLinks) {
		this.linkPipe.setCreateManualLinks(createManualLinks);
	}

	public void setFindAutoLinks(boolean findAutoLinks) {
		this.linkPipe.setFindAutoLinks(findAutoLinks);
	}

	public void setGenerateHtml(boolean generateHtml) {
		this.sink.setGenerateHtml(generateHtml);
	}

	/**
	 * @param linkListener
	 *            is called during parsing, when a link is detected
	 */
	public void setItemLinkListener(ILinkListener linkListener) {
		this.linkPipe.setItemLinkListener(linkListener);
	}

}
