package de.dalsano.tokenpipe;

import java.util.Stack;

/**
 * What a pipe sees of its layer while it processes a token: fire tokens upward, debug output, the
 * open start tokens and the context of the document being parsed.
 */
public interface ITokenStream extends ITokenEmitter {

	void debug(String msg);

	/**
	 * The object given to parse, e.g. "parseBisec" during parseBisec.
	 */
	Object getParseContext();

	/**
	 * @return the Start tokens fired by this layer that have not been closed yet, innermost on top
	 */
	Stack<IToken> getStartTokenStack();

}
