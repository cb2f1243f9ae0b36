/*
 * Wraps an already open OutputStream given by the caller and exposes it as a named sink.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IStreamSink;

import java.io.IOException;
import java.io.OutputStream;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class OutputStreamSink extends AbstractSink implements IStreamSink {

	private static final Logger log = LoggerFactory.getLogger(OutputStreamSink.class);

	private final String sinkName;

	/**
	 *
	 * @param sinkName
	 *            name
	 * @param out
	 *            OutputStream to write to
	 */
	public OutputStreamSink(String sinkName, OutputStream out) {
		this.sinkName = sinkName;
		// The caller owns the stream; this sink never closes it itself.
		this.out = out;
	}

	/**
	 * Close the writer.
	 */
	@Override
	public void close() {
		// Only the writer is closed; errors are logged at trace level and swallowed. Resetting the
		// field makes a second close a no-op.
		if (this.writer != null) {
			try {
				this.writer.close();
			} catch (IOException e) {
				log.trace("IO", e);
			} finally {
				this.writer = null;
			}
		}

	}

	@Override
	public String getSinkName() {
		return this.sinkName;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// There is no already-open check; every call returns the same stream.
		assert this.out != null;
		return this.out;
	}

	@Override
	public long getLastModificationDateUTC() {
		// -1 stands for no known modification time.
		return -1;
	}


}
