package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IStreamSink;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class FileStreamSink extends AbstractSink implements IStreamSink {

	private static final Logger log = LoggerFactory.getLogger(FileStreamSink.class);

	private final File f;

	/**
	 * Creates the parent directory if it does not exist. A file with no parent path, such as a
	 * bare relative name, makes getParentFile() return null.
	 */
	public FileStreamSink(File f) {
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		assert parent == null || parent.isDirectory();
		this.f = f;
	}

	@Override
	public void close() throws IOException {
		// The writer is closed before the stream, which flushes its buffered data. A writer close
		// error is rethrown after the stream is closed, stream close errors are only logged, and
		// both fields are reset so that close can be called again.
		IOException failure = null;
		if (this.writer != null) {
			try {
				this.writer.close();
			} catch (IOException e) {
				failure = e;
			} finally {
				this.writer = null;
			}
		}
		if (this.out != null) {
			try {
				this.out.close();
			} catch (IOException e) {
				log.trace("IO", e);
			} finally {
				this.out = null;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	@Override
	public String getSinkName() {
		return f.getAbsolutePath();
	}

	@Override
	public OutputStream openOutputStream() throws IOException, IllegalStateException {
		// Only one stream can be open per sink until close resets it.
		if (this.out != null) {
			throw new IllegalStateException("OutputStream was already open");
		}
		try {
			this.out = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			throw new IOException(e);
		}
		return this.out;
	}

	@Override
	public long getLastModificationDateUTC() {
		return f.lastModified();
	}

}
