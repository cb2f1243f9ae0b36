/*
 * Holds characters that might form a start or end marker (look-back) apart from ordinary content
 * (current token) until the caller decides what they are. The fire methods turn either buffer into
 * a token and queue it in a TokenBuffer, which may be shared through the second constructor. The
 * queued tokens reach the stream only through flushTokenBufferAndFireTokens. If the guess turns
 * out wrong, giveUpTokensAndTreatAsContent turns the queued tokens back into raw text ahead of the
 * current content.
 */
package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.Token;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Buffers look-back characters and current content until the token type is
 * known, then fires them as START, CONTENT or END tokens into a
 * {@link TokenBuffer}.<br/>
 */
public class LookBackBuffer {

	private static final Logger log = LoggerFactory
	        .getLogger(LookBackBuffer.class);

	private StringBuilder currentToken = new StringBuilder();
	private final String debugName;
	private final StringBuilder lookBack = new StringBuilder();
	private final TokenBuffer tokenBuffer;

	public LookBackBuffer(String debugName) {
		this.debugName = debugName;
		this.tokenBuffer = new TokenBuffer(debugName);
	}

	public LookBackBuffer(String debugName, TokenBuffer tokenBuffer) {
		assert tokenBuffer != null;
		this.debugName = debugName;
		this.tokenBuffer = tokenBuffer;
	}

	public void clearBuffers() {
		this.currentToken.setLength(0);
		this.lookBack.setLength(0);
	}

	public void continueCurrentToken(int c) {
		this.currentToken.appendCodePoint(c);
	}

	public void continueCurrentToken(String s) {
		this.currentToken.append(s);
	}

	/**
	 * @return length of current token buffer
	 */
	public int currentTokenLength() {
		return this.currentToken.length();
	}

	@SafeVarargs
	public final void fireCurrentContentToBuffer(String contentTokenType,
	        Pair<String, String>... attributes) {
		// Empty content fires nothing, so calling this at each boundary cannot queue blank tokens.
		if(this.currentToken.length() == 0) {
			return;
		}

		IToken token = Token.create(IToken.Kind.Content, contentTokenType,
		        this.currentToken.toString(), Pipes.attributes(this.debugName,
		                attributes));
		this.tokenBuffer.fireToken(token);

		this.currentToken.setLength(0);
	}

	@SafeVarargs
	public final void fireLookBackAsEndToBuffer(String endTokenType,
	        Pair<String, String>... attributes) {
		// Unlike content, the look-back is fired even when empty, giving an end token with empty
		// text.
		IToken t = Token.create(IToken.Kind.End, endTokenType,
		        this.lookBack.toString(), Pipes.attributes(this.debugName,
		                attributes));
		this.tokenBuffer.fireToken(t);
		this.lookBack.setLength(0);
	}

	@SafeVarargs
	public final void fireLookBackAsStartToBuffer(String startTokenType,
	        Pair<String, String>... attributes) {
		IToken t = Token.create(IToken.Kind.Start, startTokenType,
		        this.lookBack.toString(), Pipes.attributes(this.debugName,
		                attributes));
		this.tokenBuffer.fireToken(t);
		this.lookBack.setLength(0);
	}

	@SafeVarargs
	public final void fireToBuffer(IToken.Kind eventKind, String tokenType,
	        Pair<String, String>... attributes) {
		// Start and End take their text from the look-back, Content from the current token; any
		// other kind is ignored.
		switch(eventKind) {
		case Start:
			fireLookBackAsStartToBuffer(tokenType, attributes);
			break;
		case Content:
			fireCurrentContentToBuffer(tokenType, attributes);
			break;
		case End:
			fireLookBackAsEndToBuffer(tokenType, attributes);
			break;
		default:
			break;
		}
	}

	/**
	 * Look-back text that was not a marker after all becomes content, keeping its order after the
	 * existing content.
	 */
	public void flushLookback() {
		this.currentToken.append(this.lookBack);
		this.lookBack.setLength(0);
	}

	public void flushTokenBufferAndFireTokens(ITokenStream stream) {
		this.tokenBuffer.flushTokenBufferAndFireTokens(stream);
	}

	public void giveUpTokensAndTreatAsContent() {
		// Flattening empties the token buffer; the flattened text is placed before the current
		// content: queued "**" and "hi" with current "x" give "**hix".
		StringBuilder buf = this.tokenBuffer.flattenToStringBuilder();
		String content = this.currentToken.toString();
		this.currentToken = buf;
		this.currentToken.append(content);
	}

	public void lookBack(int codepoint) {
		this.lookBack.appendCodePoint(codepoint);
	}

	public void lookBack(String s) {
		this.lookBack.append(s);
	}

	/**
	 * @return length of look back buffer
	 */
	public int lookBackLenght() {
		return this.lookBack.length();
	}

	public boolean lookBackMatches(String s) {
		return this.lookBack.toString().equals(s);
	}

	public boolean lookBackMatchesRegex(String regex) {
		return this.lookBack.toString().matches(regex);
	}

	@Override
	public String toString() {
		return "debugName=" + this.debugName + "\n" //
		        + "lookBack='" + this.lookBack + "'\n" //
		        + "currentToken='" + this.currentToken + "'\n" //
		        + "tokenBuffer=" + this.tokenBuffer;
	}

}
