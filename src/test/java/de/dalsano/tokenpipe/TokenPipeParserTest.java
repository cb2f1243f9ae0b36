/*
 * Checks that the token pipe parser catches structural errors: an end token with no matching start
 * fails parsing with a ParseException naming it, and a pipe stack with layers in the wrong order
 * fails validation with an IllegalStateException naming the layer. Token pipe defaults are
 * configured once per class.
 */
package de.dalsano.tokenpipe;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalsano.jspwiki.tokenpipe.JspWikiClassicParser;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.sink.DebugTokenSink;
import de.dalsano.tokenpipe.user.pipe.ListTokenPipe;
import de.dalsano.tokenpipe.user.pipe.NewLineTokenPipe;
import de.dalsano.tokenpipe.user.pipe.link.LinkTool;

import java.io.IOException;
import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.env.Env;

public class TokenPipeParserTest {

	@BeforeClass
	public static void configure() {
		new ConfParamsTokenPipe().configureDefaults(Env.get().conf());
	}

	@Test
	public void endTokenWithoutMatchingStartIsRejected() throws IOException {
		TokenPipeParser parser = new TokenPipeParser();
		// The debug sink receives the tokens; the single custom pipe declares what it consumes and
		// produces.
		parser.configurePipes(new DebugTokenSink(), new AbstractTokenPipe() {

			@Override
			public String getLabel() {
				return "unbalanced";
			}

			@Override
			public String[] consumedTokenTypes() {
				return new String[] { "document" };
			}

			@Override
			public String[] producedTokenTypes() {
				return new String[] { "document", "line" };
			}

			@Override
			public void onToken(ITokenStream stream, IToken token) {
				// On the document's end token the pipe first sends an END for "line", though no
				// line was started, and then passes the end on.
				if(token.isEnd()) {
					stream.fireToken(Pipes.endToken("line"));
				}
				stream.fireToken(token);
			}
		});
		try {
			parser.parse(new StringReader("text"), null);
			fail();
		} catch(ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("END-'line'"));
		}
	}

	@Test
	public void validateChecksLayerOrder() {
		// The classic wiki parser's own stack passes validation, as a reference for a correct
		// order.
		new JspWikiClassicParser(null, new LinkTool.DummyLinkToHtmlTranslator(), null).getStack().validate();
		TokenPipeParser misordered = new TokenPipeParser();
		// The list pipe is placed ahead of the new-line pipe; validation names the list layer in
		// its message.
		misordered.configurePipes(new DebugTokenSink(), new ListTokenPipe(), new NewLineTokenPipe());
		try {
			misordered.validate();
			fail();
		} catch(IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[list]"));
		}
	}

}
