package com.valtevex.kgif.io.common.impl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link InputStream} with {@link #isInBufferRange()}. Use an instance only
 * for one single read operation and request it closed afterwards.
 * <p>
 * Be aware that {@link #close()} implementation is a no-op! You have to call
 * {@link #reallyClose()}.
 */
public final class PeekInputStream extends BufferedInputStream {

	private static final int KB_1 = 1024;

	/**
	 * Uses a buffer of at least 1k
	 * 
	 * @param in
	 *            InputStream
	 * @param size
	 *            of internal buffer
	 */
	public PeekInputStream(InputStream in, int size) {
		// The buffer holds at least 1 KB. The mark uses the requested size, so reset() works until
		// that many bytes have been read.
		super(in, Math.max(size, KB_1));
		mark(size);
	}

	/**
	 * @return true if the bytes consumed from the underlying stream are still in
	 *         the internal buffer.
	 */
	public boolean isInBufferRange() {
		// The mark stays at 0 until more bytes than the mark limit have been read and
		// BufferedInputStream drops it. After that this returns false.
		return 0 == markpos;
	}

	public int bufferSize() {
		return buf.length;
	}

	/**
	 * Don't close the underlying stream!
	 * 
	 * @see #reallyClose()
	 */
	@Override
	public void close() throws IOException {
		// NOP
	}

	/**
	 * Call *close* on the underlying stream!
	 * 
	 * @throws IOException
	 */
	public void reallyClose() throws IOException {
		super.close();
	}

}
