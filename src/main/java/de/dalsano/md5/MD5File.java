package de.dalsano.md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * MD5 of a whole file.
 */
public class MD5File {

	/**
	 * @param file
	 *            a file to read completely
	 * @return the 16-byte MD5 digest of the file's content
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public static byte[] getHash(final File file) throws IOException {
		try (MD5InputStream in = new MD5InputStream(new FileInputStream(file))) {
			// A 64 KiB buffer whose content is never used; only the bytes passing through the
			// stream count.
			final byte[] buf = new byte[65536];
			while (in.read(buf) != -1) {
				// the stream digests what passes through
			}
			// The stream is read to its end first, so the digest covers the whole file; try closes
			// the file even on failure.
			return in.hash();
		}
	}
}
