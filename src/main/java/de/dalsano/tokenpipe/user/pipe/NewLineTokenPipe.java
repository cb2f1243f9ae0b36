package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TwoBuffer;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class NewLineTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(NewLineTokenPipe.class);

	/**
	 * Only LF (code point 10) splits lines; a CR stays in the line content.
	 */
	private static final int NEWLINE = 10;
	private TokenBuffer tokenBuffer;

	private TwoBuffer twoBuffer;

	@Override
	public String getLabel() {
		return "newline";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document", "chunk", "pre", "string" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document", "chunk", "pre", "string", "inline", "line" };
	}

	@Override
	public void onBeforeDocument() {
		this.tokenBuffer = new TokenBuffer(getLabel());
		this.twoBuffer = new TwoBuffer(getLabel(), this.tokenBuffer);
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		switch (token.getType()) {
			case "document":
				switch (token.getKind()) {
					case Start:
						/* Open literal buffer around document contents */
						this.tokenBuffer.fireToken(token);
						// A line is opened before any content, so every piece of text is inside a
						// line.
						this.twoBuffer.fireLookBackAsStartToBuffer("line", new Pair<>("trace", "onToken-1"));
						break;
					case End:
						/*
						 * Flush last line that was not properly closed in the file
						 */
						this.twoBuffer.fireCurrentContentToBuffer("inline", new Pair<>("trace", "onToken-3"));
						this.twoBuffer.fireLookBackAsEndToBuffer("line", new Pair<>("trace", "onToken-2"));
						break;
					default:
				}
				break;
			default:
				break;
		}

		switch (token.getType()) {
			case "document":
				if (token.isEnd()) {
					/*
					 * Close literal buffer around document contents and output
					 * everything buffered
					 */
					this.tokenBuffer.fireToken(token);
					this.tokenBuffer.flushTokenBufferAndFireTokens(stream);
				}
				break;
			case "chunk":
				/*
				 * Basically ignore chunks. They are only trigger our callbacks
				 * via onContentCodepoints
				 */
				if (!token.isContent()) {
					/* Pass on chunk start and end markers */
					this.tokenBuffer.fireToken(token);
				}
				break;
			default:
				this.tokenBuffer.fireToken(token);
				break;
		}
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int c, int i, IToken token) {
		if (!token.getType().equals("chunk")) {
			return;
		}
		if (c == NEWLINE) {
			// The newline itself is held as look-back, so it becomes part of the line end marker,
			// not the text.
			this.twoBuffer.lookBack(c);

			this.twoBuffer.fireCurrentContentToBuffer("inline", new Pair<>("inline-first-child", "true"),
					new Pair<>("trace", "onContentCodepoint-1"));
			/* TODO check order of inline / line end when in list */
			this.twoBuffer.fireLookBackAsEndToBuffer("line", new Pair<>("trace", "onContentCodepoint-2"));
			// End and start are fired back to back, so lines never nest and a trailing newline
			// gives an empty final line.
			this.twoBuffer.fireLookBackAsStartToBuffer("line", new Pair<>("trace", "onContentCodepoint-3"));

		} else {
			// Any pending look-back is written out before the next ordinary character.
			this.twoBuffer.flushLookback();
			/* Note that the current token context has been added already! */
			this.twoBuffer.continueCurrentToken(c);
		}
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
		if (!token.getType().equals("chunk")) {
			return;
		}
		// A chunk ends mid-line, so its pending text is emitted as its own inline token; one line
		// can hold several inline tokens.
		this.twoBuffer.fireCurrentContentToBuffer("inline", new Pair<>("trace", "onAfterContentToken-1"));
	}
}
