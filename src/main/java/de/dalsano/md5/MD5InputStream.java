package de.dalsano.md5;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An input stream that computes the MD5 digest of all bytes read through it.
 */
public class MD5InputStream extends FilterInputStream {

	private final MessageDigest digest;

	/**
	 * @param in
	 *            the stream to read from
	 */
	public MD5InputStream(final InputStream in) {
		super(in);
		try {
			this.digest = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			// every Java platform must provide MD5
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int read() throws IOException {
		// At end of stream (-1) nothing is digested; the cast turns the int 0..255 into the byte
		// update() takes.
		final int b = this.in.read();
		if (b != -1) {
			this.digest.update((byte) b);
		}
		return b;
	}

	/** read(byte[]) of FilterInputStream comes here as well. */
	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		final int n = this.in.read(b, off, len);
		// n is -1 at end of stream and may be 0 when len is 0; only the n bytes actually read,
		// starting at off, are digested.
		if (n > 0) {
			this.digest.update(b, off, n);
		}
		return n;
	}

	/**
	 * Completes the digest, which then starts over with the next byte read.
	 * 
	 * @return the 16-byte MD5 digest of the bytes read so far
	 */
	public byte[] hash() {
		// digest() resets the MessageDigest, so a second call without reading returns the MD5 of
		// no bytes.
		return this.digest.digest();
	}
}
