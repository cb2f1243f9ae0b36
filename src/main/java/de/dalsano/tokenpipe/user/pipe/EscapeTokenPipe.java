/*
 * For each content token, materializes escapes and normalizes newlines in its characters, then
 * re-emits the result through the look-back buffer with the same type and context. Start and end
 * tokens pass through, with the buffer flushed around them so the output keeps its order. The
 * buffer is created in onBeforeDocument.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.LookBackBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;

/**
 * Materializes escapes and normalizes newlines in content tokens.
 */
public class EscapeTokenPipe extends AbstractTokenPipe {

	// working

	private LookBackBuffer buffer;

	@Override
	public String getLabel() {
		return "escape";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document", "chunk", "string", "pre" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document", "chunk", "inline", "string", "pre" };
	}

	@Override
	public void onBeforeDocument() {
		this.buffer = new LookBackBuffer(getLabel(), new TokenBuffer(getLabel()));
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		switch(token.getKind()) {
		case Content:
			String s = token.getChars();
			assert s != null : "" +token;
			s = TextTool.materializeEscapes(s);
			s = TextTool.normalizeNewlines(s);
			// The rewritten text is fired as a new content token of the original type and flushed
			// at once, so nothing stays buffered across tokens.
			this.buffer.continueCurrentToken(s);
			this.buffer.fireCurrentContentToBuffer(token.getType(), token.getContextAsPairsAndAdd());
			this.buffer.flushTokenBufferAndFireTokens(stream);
			break;
		case Start:
			// A start token is fired before the flush and an end token after it, so any pending
			// content lands inside the enclosing element.
			stream.fireToken(token);
			this.buffer.flushTokenBufferAndFireTokens(stream);
			break;
		case End:
			this.buffer.flushTokenBufferAndFireTokens(stream);
			stream.fireToken(token);
			break;
		// Tokens of any other kind are dropped.
		default:
		}
	}

}
