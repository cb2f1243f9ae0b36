package de.dalsano.md5;

import java.io.IOException;
import java.io.OutputStream;

import org.xydra.annotations.LicenseLGPL;

/**
 * {@link OutputStream} that doesn't do anything except track it's close state.
 */
@LicenseLGPL(licenseVersion = "2.1")
public class NullOutputStream extends OutputStream {

	private boolean closed = false;

	/**
	 * Closing twice is allowed and never throws. After close, every write and flush throws
	 * IOException.
	 */
	@Override
	public void close() {
		this.closed = true;
	}

	@Override
	public void flush() throws IOException {
		if (this.closed) {
			_throwClosed();
		}
	}

	/**
	 * Throws an {@link IOException} that indicates the stream was already closed.
	 * 
	 * @throws IOException
	 *             a stream closed message
	 */
	private static void _throwClosed() throws IOException {
		throw new IOException("This OutputStream has been closed");
	}

	/**
	 * Data is discarded. The only observable effect of a write is the closed-state check.
	 */
	@Override
	public void write(final byte[] b) throws IOException {
		if (this.closed) {
			_throwClosed();
		}
	}

	@Override
	public void write(final byte[] b, final int offset, final int len) throws IOException {
		if (this.closed) {
			_throwClosed();
		}
	}

	@Override
	public void write(final int b) throws IOException {
		if (this.closed) {
			_throwClosed();
		}
	}
}
