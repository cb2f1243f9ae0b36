/*
 * Queues tokens in arrival order and either passes them on to a stream or flattens them back into
 * raw text, in both cases emptying the queue. Only Start tokens are found by the type lookup,
 * which searches from the newest entry back. pop removes the newest entry, or returns null when
 * the queue is empty.
 */
package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenEmitter;
import de.dalsano.tokenpipe.ITokenStream;

import java.util.LinkedList;
import java.util.List;

public class TokenBuffer implements ITokenEmitter {

	private final String debugName;
	private final List<IToken> tokenBuffer;

	public TokenBuffer(String debugName) {
		this.debugName = debugName;
		this.tokenBuffer = new LinkedList<IToken>();
	}

	@Override
	public void fireToken(IToken token) {
		// Only queues the token; nothing reaches a stream until flushTokenBufferAndFireTokens.
		this.tokenBuffer.add(token);
	}

	public StringBuilder flattenToStringBuilder() {
		StringBuilder buf = new StringBuilder();
		for(IToken token : this.tokenBuffer) {
			// Tokens whose chars are null add nothing instead of the text "null".
			buf.append(token.getChars() == null ? "" : token.getChars());
		}
		this.tokenBuffer.clear();
		return buf;
	}

	public void flushTokenBufferAndFireTokens(ITokenStream stream) {
		for(IToken token : this.tokenBuffer) {
			stream.fireToken(token);
		}
		this.tokenBuffer.clear();
	}

	/**
	 * @return the most recently buffered start token of 'tokenType'
	 * @throws IllegalStateException
	 *             if no such token is in the tokenBuffer
	 */
	public IToken getBufferedTokenOfType(String tokenType)
	        throws IllegalStateException {
		// Walks from the newest entry back and skips non-start tokens, so the innermost buffered
		// start of that type is returned.
		for(int i = this.tokenBuffer.size() - 1; i >= 0; i--) {
			IToken t = this.tokenBuffer.get(i);
			if(t.isStart()) {
				if(t.getType().equals(tokenType)) {
					return t;
				}
			}
		}

		throw new IllegalStateException("Found no Start-'" + tokenType
		        + "'-token in tokenBuffer");
	}

	public IToken pop() {
		if(this.tokenBuffer.isEmpty())
			return null;
		int index = this.tokenBuffer.size() - 1;
		IToken token = this.tokenBuffer.get(index);
		this.tokenBuffer.remove(index);
		return token;
	}

	@Override
	public String toString() {
		return "debugName=" + this.debugName + "\n" //
		        + "tokenBuffer=" + this.tokenBuffer;
	}

}
