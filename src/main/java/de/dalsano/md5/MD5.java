package de.dalsano.md5;

/**
 * MD5 helpers.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @param hash
	 *            e.g. an MD5 digest
	 * @return two lower-case hex digits per byte, e.g. "d41d8cd98f00b204e9800998ecf8427e"
	 */
	public static String asHex(final byte[] hash) {
		final char[] chars = new char[hash.length * 2];
		for (int i = 0; i < hash.length; i++) {
			// The mask undoes sign extension: byte 0xAB is -85, shifted right it is -6, masked it
			// is 0x0a, so the pair reads "ab".
			chars[2 * i] = HEX[(hash[i] >> 4) & 0x0f];
			chars[2 * i + 1] = HEX[hash[i] & 0x0f];
		}
		return new String(chars);
	}
}
