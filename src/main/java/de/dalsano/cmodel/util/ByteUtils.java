package de.dalsano.cmodel.util;

import java.io.UnsupportedEncodingException;

/**
 * Helpers for byte arrays.
 */
public class ByteUtils {

	/**
	 * Compares two byte arrays byte by byte, each byte taken unsigned (so UTF-8 bytes sort in code
	 * point order); a proper prefix sorts first.
	 * 
	 * @param a
	 * @param b
	 * @return negative, zero or positive as a is before, equal to or after b
	 */
	public static int compareBytewise(final byte[] a, final byte[] b) {
		final int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++) {
			// Masking with 0xFF turns signed bytes into 0..255, e.g. (byte) 0xC3 gives 195, not
			// -61, so it sorts after 'A' (65).
			final int c = (a[i] & 0xFF) - (b[i] & 0xFF);
			if (c != 0) {
				return c;
			}
		}
		// All shared bytes are equal: the shorter array comes first, equal lengths give 0.
		return a.length - b.length;
	}

	/**
	 * @param bytes
	 * @param charsetName e.g. "utf-8"
	 * @return the bytes decoded in the given charset
	 * @throws IllegalArgumentException if the charset is not supported
	 */
	public static String toString(final byte[] bytes, final String charsetName) {
		try {
			// Only an unknown charset name throws; malformed bytes are replaced, not rejected.
			return new String(bytes, charsetName);
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported charset '" + charsetName + "'", e);
		}
	}

}
