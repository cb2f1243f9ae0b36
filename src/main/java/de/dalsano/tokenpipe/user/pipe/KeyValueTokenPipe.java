/*
 * Splits lines of the form "key:value" into "key" and "value" wrappers around inline content,
 * using a per-line Mode state machine. In Key mode, onContentCodepoint gathers characters until
 * the first ':' ends the key, and then gathers value text. onAfterContentToken and the line-end
 * branch of onBeforeContentToken decide where value start and end tokens go. A line whose first
 * inline token ends without a ':' becomes NoKeyValueOnThisLine and is forwarded as is. All output
 * collects in tokenBuffer and is fired only when the document end token reaches onToken.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TwoBuffer;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KeyValueTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(KeyValueTokenPipe.class);

	// static config

	enum Mode {
		/**
		 * Key and ValueStart collect codepoints; ValueContinue and NoKeyValueOnThisLine forward
		 * whole inline tokens and discard codepoints.
		 */
		Key, // ^*:
		ValueStart, // first line of value
		ValueContinue, // subsequent lines of value
		NoKeyValueOnThisLine
	}

	// internal state

	private Mode mode;
	/**
	 * The content token in which the ':' was found; it is compared by identity in
	 * onAfterContentToken.
	 */
	private IToken keyToken;
	/**
	 * twoBuffer is built on tokenBuffer, so the tokens it fires land in tokenBuffer.
	 */
	private TwoBuffer twoBuffer;
	private TokenBuffer tokenBuffer;

	@Override
	public String getLabel() {
		return "keyvalue";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline", "line" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "inline", "key", "value" };
	}

	@Override
	public void onBeforeDocument() {
		this.mode = Mode.Key;
		this.tokenBuffer = new TokenBuffer(getLabel());
		this.twoBuffer = new TwoBuffer(getLabel(), this.tokenBuffer);
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {

		stream.debug("Before. Mode = " + this.mode + " C=" + this.twoBuffer.currentTokenLength() + " L="
				+ this.twoBuffer.lookBackLenght());

		if(token.getType().equals("line") && token.isEnd()) {
			// end of a line
			switch(this.mode) {
			case ValueStart:
				// Value text still pending at the line end is wrapped in a complete value start,
				// inline and end sequence.
				if(this.twoBuffer.currentTokenLength() > 0) {
					// line with text
					this.twoBuffer.fireLookBackAsStartToBuffer("value");
					this.twoBuffer.fireCurrentContentToBuffer("inline");
					this.twoBuffer.fireLookBackAsEndToBuffer("value");
				}
				this.mode = Mode.ValueContinue;
				break;
			case ValueContinue:
				// potentially multiple lines where the
				// first line was empty
				this.twoBuffer.fireLookBackAsEndToBuffer("value");
				break;
			default:
				break;
			}

			// reset after newline
			this.mode = Mode.Key;
			return;
		}

		// Every other content token starts with empty buffers, so text from earlier tokens is not
		// carried over.
		this.twoBuffer.clearBuffers();
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {

		stream.debug("After. Mode = " + this.mode + " C=" + this.twoBuffer.currentTokenLength() + " L="
				+ this.twoBuffer.lookBackLenght());

		if(token.getType().equals("line")) {
			return;
		}
		if(token.getType().equals("inline")) {
			switch(this.mode) {

			case Key:
				// The inline token ended without a ':', so the line is not a key-value line and
				// the token is forwarded unchanged.
				this.mode = Mode.NoKeyValueOnThisLine;

				this.tokenBuffer.fireToken(token);
				break;
			case ValueStart:
				// Still inside the token that held the ':'. Text after the colon, as in "bar:baz",
				// opens the value with an inline "baz". For "bar:" the mode stays ValueStart, so
				// the value begins with the next inline token.
				if(token == this.keyToken) {
					if(this.twoBuffer.currentTokenLength() > 0) {
						// value text on the same line as the key, e.g.
						// "bar:baz"
						this.twoBuffer.fireLookBackAsStartToBuffer("value");
						this.twoBuffer.fireCurrentContentToBuffer("inline");
						this.mode = Mode.ValueContinue;
					}
				} else {
					// new value inline (as we are on new line or
					// 2nd inline of the line)
					this.twoBuffer.fireLookBackAsStartToBuffer("value");
					this.tokenBuffer.fireToken(token);
					this.mode = Mode.ValueContinue;
				}

				break;
			case ValueContinue:
				// continuing line
			case NoKeyValueOnThisLine:
				// forward line
				this.tokenBuffer.fireToken(token);
				break;
			}
		}
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token) {
		assert this.mode != null;
		switch(this.mode) {
		case Key:// ^*
			// For "bar:baz", "bar" is gathered first. At the ':', a key start and an inline "bar"
			// are fired, then the colon is put in look-back just before the key end token is fired
			// from it.
			if(codepoint == ':') {
				// end of key
				this.twoBuffer.fireLookBackAsStartToBuffer("key");
				this.twoBuffer.fireCurrentContentToBuffer("inline");
				this.twoBuffer.lookBack(codepoint);
				this.twoBuffer.fireLookBackAsEndToBuffer("key");
				this.mode = Mode.ValueStart;
				this.keyToken = token;
			} else {
				this.twoBuffer.continueCurrentToken(codepoint);
			}
			break;

		case ValueStart:
			this.twoBuffer.continueCurrentToken(codepoint);
			break;

		case ValueContinue: // forward
		case NoKeyValueOnThisLine:
			// Text in these modes is forwarded as whole tokens by onAfterContentToken, so the
			// single codepoints are discarded.
			this.twoBuffer.clearBuffers();
			break;
		}
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		if(token.getType().equals("document")) {
			// Only the document end token has an effect here: it flushes everything buffered, and
			// the document token itself is not fired by this method.
			if(token.isEnd()) {
				this.tokenBuffer.flushTokenBufferAndFireTokens(stream);
			}
		}
	}
}
