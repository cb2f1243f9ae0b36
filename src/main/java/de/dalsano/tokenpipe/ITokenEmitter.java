package de.dalsano.tokenpipe;

/**
 * Something tokens can be fired into.
 */
public interface ITokenEmitter {

	/**
	 * Hands the token to the next layer up.
	 */
	void fireToken(IToken token);

}
