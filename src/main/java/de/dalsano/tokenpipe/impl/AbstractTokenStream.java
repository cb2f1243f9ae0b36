/*
 * Tracks the nesting of the Start and End tokens a stream fires, using a stack, and links each End
 * token to the Start token it closes. The stack only exists after onBeforeDocument, so that must
 * run before the first fireToken. A mismatched or unopened End raises a ParseException.
 */
package de.dalsano.tokenpipe.impl;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.ParseException;

import java.util.Stack;

public abstract class AbstractTokenStream implements ITokenStream {

	@Override
	abstract public void debug(String msg);

	@Override
	public void fireToken(IToken token) {
		// Start pushes. End is checked against the top of the stack, gets its start token
		// attached, and is then popped. Content and other kinds leave the stack unchanged.
		switch(token.getKind()) {
		case Start:
			this.startTokenStack.push(token);
			break;
		case End:
			if(token.isEnd()) {
				// peek for matching start token details
				// remember start token with this end token
				IToken startToken = getMatchingStartToken(token);
				assert startToken.isStart();
				token.setStartToken(startToken);
			}
			// The pop runs for every End-kind token, including one whose isEnd() is false and was
			// therefore not matched.
			this.startTokenStack.pop();
			break;
		default:
			/* no action */
		}
	}

	public abstract String getLabel();

	/**
	 * Only the top of the stack is compared. After Start A, Start B, End A, this throws and names
	 * B as the last opened start.
	 */
	private IToken getMatchingStartToken(IToken token) {
		assert token.isEnd();
		if(this.startTokenStack.isEmpty()) {
			throw new ParseException("[" + getLabel() + "] " + "Fires " + token.getKind() + "-token '"
			        + token.getType() + "' but no start token recorded." + "\nEnd  = " + token.toString(200, false));
		}
		IToken startToken = this.startTokenStack.peek();
		assert startToken.isStart();
		if(!startToken.getType().equals(token.getType())) {
			throw new ParseException("Have END-'" + token.getType() + "', look for START-'" + token.getType()
			        + "' but found START-'" + startToken.getType() + "' was last opened." + "\nLast Start= "
			        + startToken.toString(200, false) + "\nHave End  = " + token.toString(200, false));
		}
		return startToken;
	}

	@Override
	public Stack<IToken> getStartTokenStack() {
		return this.startTokenStack;
	}

	private Stack<IToken> startTokenStack;

	public void onBeforeDocument() {
		this.startTokenStack = new Stack<IToken>();
	}

}
