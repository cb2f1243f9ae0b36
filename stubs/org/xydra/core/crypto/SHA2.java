/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-2 hashing. JVM only.
 */
public class SHA2 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** @return the 32-byte SHA-256 digest of bytes */
	public static byte[] digest256(final byte[] bytes) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(bytes);
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/** @return two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0" */
	public static String bytesToHex(final byte[] bytes) {
		final char[] c = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			c[2 * i] = HEX[bytes[i] >> 4 & 0xF];
			c[2 * i + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(c);
	}

}
