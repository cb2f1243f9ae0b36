package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSink;

import de.dalsano.texthtml.text.Unicodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A stream sink which keeps the content in memory and which can return
 * Streams/Readers to read the content repeatedly. It has kind of an 'open sink'
 * state and a 'sealed source' state.
 * 
 */
public class MemorySinkToSource extends AbstractStreamSource implements IRepeatableStreamSource, IStreamSink {

	private final static int MB_1 = 1024 * 1024;
	private static final int INITIAL_BUFFER_SIZE = MB_1;

	private final String sinkName;

	private ByteArrayOutputStream bos;

	/**
	 * Set only when the output stream is closed. Reading is refused until then, so partial content
	 * is never served.
	 */
	protected boolean written = false;

	/**
	 * Can serve as source
	 */
	public MemorySinkToSource(String name) {
		this.sourceName = name + "-source";
		this.sinkName = name + "-sink";
	}

	@Override
	public InputStream createInputStream() throws IOException {
		if (!written) {
			throw new IllegalStateException("Content has not been written completely. Close() the output stream first.");
		}
		// we know our stream's contents have been completely written by us
		return new ByteArrayInputStream(bos.toByteArray());
	}

	@Override
	public long getLastModificationDateUTC() {
		return -1;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public String getSinkName() {
		return this.sinkName;
	}

	@Override
	public OutputStream openOutputStream() throws IOException, IllegalStateException {
		if (bos != null) {
			throw new IllegalStateException("outputstream was already open");
		}

		// close() only marks the content as complete. The buffer stays readable and the bytes are
		// kept.
		bos = new ByteArrayOutputStream(INITIAL_BUFFER_SIZE) {
			@Override
			public void close() throws IOException {
				written = true;
			};
		};
		return bos;
	}

	protected OutputStreamWriter writer = null;

	@Override
	public Writer openWriter() throws IOException, IllegalStateException {
		// Only one writer is allowed. It encodes to UTF-8 and reuses an output stream opened
		// earlier if there is one.
		if (this.writer != null) {
			throw new IllegalStateException("writer was already open");
		}
		if (bos == null) {
			openOutputStream();
		}
		// Closing this writer flushes it and closes bos, which sets written.
		writer = new OutputStreamWriter(bos, Unicodes.UTF8);
		return writer;
	}

}
