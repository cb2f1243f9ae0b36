/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.id;

/**
 * Random id strings. Symbols come from "a-zA-Z0-9" (in that order); the first symbol is always a
 * letter, so a result is also a valid XId. GWT-translatable.
 */
public class UUID {

	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final int LETTERS = 52;

	/** length of {@link #uuid()} */
	private static final int DEFAULT_LENGTH = 20;

	/** @return a random string of 20 symbols */
	public static String uuid() {
		return uuid(DEFAULT_LENGTH);
	}

	/** @return a random string of the given length from all 62 symbols */
	public static String uuid(final int length) {
		return uuid(length, ALPHABET.length());
	}

	/**
	 * @param length of the result
	 * @param alphabetSize use only the first alphabetSize (at most 62) symbols of "a-zA-Z0-9"
	 * @return a random string; its first symbol is from the letters among them
	 */
	public static String uuid(final int length, final int alphabetSize) {
		final StringBuilder b = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			final int range = i == 0 ? Math.min(alphabetSize, LETTERS) : alphabetSize;
			b.append(ALPHABET.charAt((int) (Math.random() * range)));
		}
		return b.toString();
	}

}
