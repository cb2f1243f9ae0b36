package com.rentevio.core.shared;

/**
 * Thrown while iterating a result when the given number of results has been reached.
 */
public class LimitReachedException extends RuntimeException {

	/**
	 * Kept fixed so the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The message carries the limit, e.g. "Limit of 10000 results reached".
	 */
	public LimitReachedException(final long limit) {
		super("Limit of " + limit + " results reached");
	}

}
