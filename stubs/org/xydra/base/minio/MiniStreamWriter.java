/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.minio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * A {@link MiniWriter} that writes UTF-8 to an {@link OutputStream}; IOExceptions become
 * RuntimeExceptions. JVM only.
 */
public class MiniStreamWriter implements MiniWriter {

	private final Writer writer;

	public MiniStreamWriter(final OutputStream out) {
		this.writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	@Override
	public void write(final String s) {
		try {
			this.writer.write(s);
		} catch (final IOException e) {
			throw new RuntimeException("Could not write", e);
		}
	}

	@Override
	public void flush() {
		try {
			this.writer.flush();
		} catch (final IOException e) {
			throw new RuntimeException("Could not flush", e);
		}
	}

	/** Flushes and closes the stream */
	@Override
	public void close() {
		try {
			this.writer.close();
		} catch (final IOException e) {
			throw new RuntimeException("Could not close", e);
		}
	}

}
