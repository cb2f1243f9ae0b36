/*
 * Holds back every token that reaches onToken and replays them in arrival order once a "document"
 * end token arrives, firing that end token last. The list is created in onBeforeDocument, so that
 * call must come before any onToken call; the content, codepoint and exception callbacks do
 * nothing.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;

import java.util.ArrayList;
import java.util.List;

/**
 * A buffer which will buffer certain tokens. It will fire them as soon as the
 * document ends.
 */
public class BufferingTokenPipe implements ITokenPipe {

	/**
	 * Tokens collected since onBeforeDocument, in arrival order.
	 */
	private List<IToken> tokens;

	@Override
	public String[] producedTokenTypes() {
		return TokenDefs.VALUES();
	}

	@Override
	public String getLabel() {
		return "BUFFER";
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		// The document end token is not added to the list; it is fired after the replay, so
		// downstream pipes see it after every buffered token.
		if(token.getType().equals("document") && token.isEnd()) {
			for(IToken t : this.tokens) {
				stream.fireToken(t);
			}
			stream.fireToken(token);
		} else {
			this.tokens.add(token);
		}

	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token) {
	}

	@Override
	public void onBeforeDocument() {
		this.tokens = new ArrayList<IToken>();
	}

	@Override
	public void onAfterDocument() {
	}

	@Override
	public String[] consumedTokenTypes() {
		return TokenDefs.VALUES();
	}

	@Override
	public void onException(Throwable e) {
	}

}
