/*
 * Maps structural tokens from earlier pipes onto HTML element tokens: headline start and end
 * become h1 to h6, string start and end become code around inline text, and each line end is
 * followed by an empty br element unless the line was marked as a list item or headline. Every
 * decision is made from the current token and its start token; the pipe keeps no state between
 * calls.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Wrap string content in &lt;code&gt; tags, turn headlines into
 * &lt;h1&gt;...&lt;h6&gt; tags and end standard lines with &lt;br&gt;.
 */
public class ToHtmlTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(ToHtmlTokenPipe.class);

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document", "string", "headline", "line" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "code", "h1", "h2", "h3", "h4", "h5", "h6", "br", "inline" };
	}

	@Override
	public String getLabel() {
		return "toHTml";
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		switch (token.getType()) {
			case "headline":
				assert token.getKind() != IToken.Kind.Content;
				// The level comes from the headlineLevel context and is capped at 6, so level 2
				// gives h2 and level 9 gives h6; the kind is kept so start and end stay paired.
				stream.fireToken(Pipes.token(token.getKind(), "h" + Math.min(token.getContextAsInt("headlineLevel"), 6)));
				break;
			case "line":
				if (token.isEnd()) {
					// lineType is read from the end token first and then from its start token,
					// where it is recorded while the line starts; standard is the default when
					// neither has it.
					String linetype = token.getContextAsString("lineType", "standard");
					if (linetype.equals("standard")) {
						linetype = token.getStartToken().getContextAsString("lineType", "standard");
					}
					switch (linetype) {
						case "listItem":
						case "headline":
							/*
							 * No <br> needed here since list items and
							 * headlines already produce new lines.
							 */
							break;
						case "standard":
						default:
							stream.fireToken(Pipes.startToken("br", new Pair<>("trace", "obct-7")));
							stream.fireToken(Pipes.endToken("br", new Pair<>("trace", "obct-8")));
							break;

					}

				}
				break;
			case "string":
				switch (token.getKind()) {
					case Content:
						// String text is renamed to inline so it appears inside the code element.
						stream.fireToken(Pipes.renameToken(token, "inline"));
						return;
					case Start:
						stream.fireToken(Pipes.startToken("code", new Pair<>("trace", "obct-5")));
						return;
					case End:
						stream.fireToken(Pipes.endToken("code", new Pair<>("trace", "obct-5")));
						return;
				}
				break;
			case "document":
				break;

		}
	}
}
