/*
 * Wraps a TokenPipeParser set up with a fixed chain of wiki token pipes, whose output a
 * FlexHtmlLayerParserSink collects as an HTML fragment. The constructor builds the sink from the
 * link-to-HTML translator and the link pipe from the link listener and auto-link search engine,
 * then registers both together with the other pipes. parse pushes a Reader through the chain, and
 * getResultHtmlFragment returns what the sink gathered. The setters forward link and HTML switches
 * to that same link pipe and sink.
 */
package de.dalsano.kfacet.impl.wiki.parser;

import de.dalsano.tokenpipe.ConfParamsTokenPipe;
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

import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class JspWikiDwzParser {

	private static final Logger log = LoggerFactory.getLogger(JspWikiDwzParser.class);

	/**
	 * Disables the token sandbox in the environment config and builds a parser without link
	 * collaborators. It then dumps and validates the pipeline and writes its setup to
	 * ./target/pipeline.html.
	 */
	public static void main(String[] args) throws IOException {
		IConfig conf = Env.get().conf();
		conf.setBoolean(ConfParamsTokenPipe.TOKEN_SANDBOX, false);
		JspWikiDwzParser p = new JspWikiDwzParser(null, null, null);
		p.stack.dump();
		System.out.println("Validating ... _________________________________");
		p.stack.validate();
		p.stack.dumpConfig(new File("./target/pipeline.html"));
	}

	/**
	 * Kept so that the link setters reach the same pipe instance that is registered in the stack.
	 */
	private final LinkPipe linkPipe;
	private final FlexHtmlLayerParserSink sink;
	private final TokenPipeParser stack = new TokenPipeParser();

	public JspWikiDwzParser(ILinkListener linkListener, ILinkToHtmlTranslator linkToHtmlTranslator,
			IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {
		this.sink = new FlexHtmlLayerParserSink(linkToHtmlTranslator);
		this.linkPipe = new LinkPipe(linkListener, autolinkSearchEngine);
		// The sink is registered first, followed by the pipes in the listed order: pre-string and
		// escape handling, then lines, lists, links and emphasis, and finally ToHtmlTokenPipe.
		stack.configurePipes(this.sink,
				new PreStringTokenPipe2(), new EscapeTokenPipe(),
				new NewLineTokenPipe(),
				new LineTypeTokenPipe(), new ListTokenPipe(),
				this.linkPipe,
				new EmphTokenPipe2(),
				new HtmlEmphPipe(),
				new ToHtmlTokenPipe());
	}

	public void dumpStats() {
		this.stack.dumpStats();
	}

	/**
	 * @return the result of {@link FlexHtmlLayerParserSink}.getResultHtmlFragment
	 */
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

	/**
	 * parseContext is handed to the stack unchanged.
	 */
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

	public void setItemLinkListener(ILinkListener linkListener) {
		this.linkPipe.setItemLinkListener(linkListener);
	}

}
