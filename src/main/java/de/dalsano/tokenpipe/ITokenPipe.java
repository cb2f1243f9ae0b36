package de.dalsano.tokenpipe;

/**
 * One layer of processing. For each consumed token, onToken is called; for Content tokens also
 * onBeforeContentToken, onContentCodepoint for each code point and onAfterContentToken. Results
 * are fired into the given stream.
 */
public interface ITokenPipe extends IProvideMetaData {

	/**
	 * Called after the last onContentCodepoint of the same token.
	 */
	void onAfterContentToken(ITokenStream stream, IToken token);

	void onAfterDocument();

	/**
	 * Called after onToken and before the first onContentCodepoint for a Content token.
	 */
	void onBeforeContentToken(ITokenStream stream, IToken token);

	/**
	 * Called once per document, before its first token.
	 */
	void onBeforeDocument();

	/**
	 * @param pos char index of the code point in the chars of token
	 */
	void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token);

	/**
	 * Receives a failure during the document.
	 */
	void onException(Throwable t);

	void onToken(ITokenStream stream, IToken token);

}
