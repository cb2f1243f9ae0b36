package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IStreamSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link IStreamSource} which uses a given open stream.
 * <p>
 * The stream will be closed when this object is closed, regardless how often it
 * returned the stream from {@link #createInputStream()}.
 *
 */
public class InputStreamSource extends AbstractStreamSource implements IStreamSource {

	private final InputStream openInputStream;

	/**
	 * The stream is expected to be open already. Every call to createInputStream returns this same
	 * instance, so it can be read only once.
	 */
	public InputStreamSource(String sourceName, InputStream in) {
		assert in != null;
		this.sourceName = sourceName;
		this.openInputStream = in;
	}

	/**
	 *
	 * @throws IOException
	 */
	@Override
	public InputStream createInputStream() throws IOException {
		assert this.openInputStream != null;
		return this.openInputStream;
	}

	@Override
	public long getLastModificationDateUTC() {
		// -1 means there is no modification time for a plain stream.
		return -1;
	}

	@Override
	public void close() throws IOException {
		// Closes the wrapped stream and still lets the superclass clean up if that close fails.
		try {
			this.openInputStream.close();
		} finally {
			super.close();
		}
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

}
