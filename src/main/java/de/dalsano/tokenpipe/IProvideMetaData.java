package de.dalsano.tokenpipe;

/**
 * Label and token types of a layer of a token pipe stack.
 */
public interface IProvideMetaData {

	/**
	 * @return the token types this layer processes; other types pass it unchanged
	 */
	String[] consumedTokenTypes();

	/**
	 * Used in logs, dumps, errors and the sandbox log file name.
	 */
	String getLabel();

	/**
	 * @return all token types this layer may fire
	 */
	String[] producedTokenTypes();

}
