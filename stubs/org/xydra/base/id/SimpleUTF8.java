/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.id;

/**
 * UTF-8 conversion written out by hand (GWT-translatable). Unpaired surrogates are encoded as
 * three-byte sequences of their own and decoded back, so any Java string survives the round
 * trip; malformed bytes decode to U+FFFD.
 */
public class SimpleUTF8 {

	/**
	 * @param s any string, also with unpaired surrogates
	 * @return its UTF-8 bytes
	 */
	public static byte[] toUtf8Bytes_fromAnyString(final String s) {
		final byte[] buf = new byte[s.length() * 3];
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			if (c < 0x80) {
				buf[n++] = (byte) c;
			} else if (c < 0x800) {
				buf[n++] = (byte) (0xC0 | c >> 6);
				buf[n++] = (byte) (0x80 | c & 0x3F);
			} else if (Character.isHighSurrogate((char) c) && i + 1 < s.length()
					&& Character.isLowSurrogate(s.charAt(i + 1))) {
				c = Character.toCodePoint((char) c, s.charAt(++i));
				buf[n++] = (byte) (0xF0 | c >> 18);
				buf[n++] = (byte) (0x80 | c >> 12 & 0x3F);
				buf[n++] = (byte) (0x80 | c >> 6 & 0x3F);
				buf[n++] = (byte) (0x80 | c & 0x3F);
			} else {
				buf[n++] = (byte) (0xE0 | c >> 12);
				buf[n++] = (byte) (0x80 | c >> 6 & 0x3F);
				buf[n++] = (byte) (0x80 | c & 0x3F);
			}
		}
		final byte[] result = new byte[n];
		System.arraycopy(buf, 0, result, 0, n);
		return result;
	}

	/**
	 * @param bytes UTF-8
	 * @return the decoded string
	 */
	public static String toUtf8String(final byte[] bytes) {
		final StringBuilder b = new StringBuilder(bytes.length);
		int i = 0;
		while (i < bytes.length) {
			final int lead = bytes[i] & 0xFF;
			final int len = lead < 0x80 ? 1 : lead >= 0xC2 && lead < 0xE0 ? 2 : lead >= 0xE0 && lead < 0xF0 ? 3
					: lead >= 0xF0 && lead < 0xF5 ? 4 : 0;
			int c = len == 1 ? lead : len == 2 ? lead & 0x1F : len == 3 ? lead & 0x0F : lead & 0x07;
			boolean ok = len > 0 && i + len <= bytes.length;
			for (int k = 1; ok && k < len; k++) {
				final int cont = bytes[i + k] & 0xFF;
				ok = (cont & 0xC0) == 0x80;
				c = c << 6 | cont & 0x3F;
			}
			if (ok && (len == 3 && c < 0x800 || len == 4 && (c < 0x10000 || c > 0x10FFFF))) {
				ok = false;
			}
			if (!ok) {
				b.append('\uFFFD');
				i++;
			} else {
				if (c >= 0x10000) {
					b.append(Character.toChars(c));
				} else {
					b.append((char) c);
				}
				i += len;
			}
		}
		return b.toString();
	}

	/**
	 * @param bytes UTF-8
	 * @return an upper bound of the number of code points they decode to (each takes at least one
	 *         byte)
	 */
	public static int getMaxCodepoints(final byte[] bytes) {
		return bytes.length;
	}

}
