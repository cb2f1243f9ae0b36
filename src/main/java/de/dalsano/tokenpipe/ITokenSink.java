package de.dalsano.tokenpipe;

/**
 * Receives the tokens of a layer below it.
 */
public interface ITokenSink extends IProvideMetaData {

	void onAfterDocument();

	/**
	 * Called once per document, before its first onToken; onAfterDocument follows its last.
	 */
	void onBeforeDocument();

	/**
	 * Receives a failure from the layers below.
	 */
	void onException(Throwable e);

	/**
	 * @throws ParseException if the token does not fit the tokens received before
	 */
	void onToken(IToken token);

	/**
	 * Called before each document with the context given to the parse.
	 */
	void setParseContext(Object parseContext);

}
