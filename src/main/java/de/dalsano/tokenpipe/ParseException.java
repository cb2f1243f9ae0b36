package de.dalsano.tokenpipe;

/**
 * Unchecked: the token stream does not nest, e.g. an End token without a matching Start token.
 */
public class ParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes through pipes without being declared.
	 */
	public ParseException(final String msg) {
		super(msg);
	}

}
