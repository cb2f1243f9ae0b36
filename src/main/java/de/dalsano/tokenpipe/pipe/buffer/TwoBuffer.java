/*
 * Gathers characters in two buffers and turns them into tokens that it passes to an emitter.
 * Recent input goes into the look-back buffer, where a caller can test it against a string or a
 * regular expression. flushLookback moves that text onto the end of the current token text.
 * Content tokens are built from the current token text, and Start and End tokens are built from
 * the look-back text. Each fire clears only the buffer it read, and both buffers keep their text
 * across calls until they are fired, flushed or cleared.
 */
package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.IToken.Kind;
import de.dalsano.tokenpipe.ITokenEmitter;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.Token;

import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class TwoBuffer {

	private static final Logger log = LoggerFactory
			.getLogger(TwoBuffer.class);

	private final StringBuilder currentToken = new StringBuilder();
	private final String debugName;
	private final StringBuilder lookBack = new StringBuilder();
	private final ITokenEmitter tokenEmitter;

	public TwoBuffer(String debugName) {
		this.debugName = debugName;
		// Without a given emitter, a new TokenBuffer with the same debug name collects the fired
		// tokens.
		this.tokenEmitter = new TokenBuffer(debugName);
	}

	public TwoBuffer(String debugName, ITokenEmitter tokenBuffer) {
		// This is checked only when assertions are enabled.
		assert tokenBuffer != null;
		this.debugName = debugName;
		this.tokenEmitter = tokenBuffer;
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

	public int currentTokenLength() {
		return this.currentToken.length();
	}

	@SafeVarargs
	public final void fireCurrentContentToBuffer(String contentTokenType, Pair<String, String>... tuples) {
		// An empty current token fires nothing, so calling this again with no new text never emits
		// an empty Content token.
		if (this.currentToken.length() == 0)
			return;
		IToken token = Token.create(Kind.Content, contentTokenType, this.currentToken.toString(),
				Pipes.attributes(this.debugName, tuples));
		this.tokenEmitter.fireToken(token);
		this.currentToken.setLength(0);
	}

	@SafeVarargs
	public final void fireLookBackAsEndToBuffer(String endTokenType, Pair<String, String>... tuples) {
		// Unlike content, the look-back is fired even when it is empty, so this can emit an End
		// token with empty text.
		IToken t = Token.create(Kind.End, endTokenType, this.lookBack.toString(),
				Pipes.attributes(this.debugName, tuples));
		this.tokenEmitter.fireToken(t);
		this.lookBack.setLength(0);
	}

	@SafeVarargs
	public final void fireLookBackAsStartToBuffer(String startTokenType, Pair<String, String>... tuples) {
		IToken t = Token.create(Kind.Start, startTokenType, this.lookBack.toString(),
				Pipes.attributes(this.debugName, tuples));
		this.tokenEmitter.fireToken(t);
		this.lookBack.setLength(0);
	}

	@SafeVarargs
	public final void fireToBuffer(Kind eventKind, String tokenType, Pair<String, String>... tuples) {
		// Start and End read the look-back buffer, while Content reads the current token buffer.
		switch (eventKind) {
		case Start:
			fireLookBackAsStartToBuffer(tokenType, tuples);
			break;
		case Content:
			fireCurrentContentToBuffer(tokenType, tuples);
			break;
		case End:
			fireLookBackAsEndToBuffer(tokenType, tuples);
			break;
		}
	}

	public void flushLookback() {
		// The look-back goes after any existing text: current "ab" with look-back "<x" becomes
		// current "ab<x" and an empty look-back.
		this.currentToken.append(this.lookBack);
		this.lookBack.setLength(0);
	}

	public void lookBack(int codepoint) {
		this.lookBack.appendCodePoint(codepoint);
	}

	public void lookBack(String s) {
		this.lookBack.append(s);
	}

	/**
	 * Counts UTF-16 chars, so a code point outside the Basic Multilingual Plane counts as 2.
	 */
	public int lookBackLenght() {
		return this.lookBack.length();
	}

	/**
	 * @param s
	 *            the string to compare with
	 * @return true if the current lookback equals the given string.
	 */
	public boolean lookBackMatches(String s) {
		return this.lookBack.toString().equals(s);
	}

	/**
	 * @param javaRegExp
	 *            a Java regular expression
	 * @return true if the current lookback matches given java regexp.
	 */
	public boolean lookBackMatchesRegex(String javaRegExp) {
		// String.matches needs the whole look-back to match: "<b" matches "<[a-z]+", but "<" does
		// not.
		return this.lookBack.toString().matches(javaRegExp);
	}

	@Override
	public String toString() {
		return "debugName=" + this.debugName + "\n" + "lookBack='" + this.lookBack + "'\n" + "currentToken='"
				+ this.currentToken + "'\n" + "tokenBuffer=" + this.tokenEmitter;
	}

}
