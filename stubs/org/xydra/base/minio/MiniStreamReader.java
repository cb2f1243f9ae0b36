/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.minio;

import java.io.IOException;
import java.io.Reader;

/**
 * A {@link MiniReader} on a java.io {@link Reader}; IOExceptions become RuntimeExceptions. JVM only.
 */
public class MiniStreamReader implements MiniReader {

	private final Reader reader;

	public MiniStreamReader(final Reader reader) {
		this.reader = reader;
	}

	@Override
	public String readAll() {
		final StringBuilder b = new StringBuilder();
		final char[] buf = new char[8192];
		try {
			int n;
			while ((n = this.reader.read(buf)) >= 0) {
				b.append(buf, 0, n);
			}
		} catch (final IOException e) {
			throw new RuntimeException("Could not read", e);
		}
		return b.toString();
	}

	/** Closes the reader */
	@Override
	public void close() {
		try {
			this.reader.close();
		} catch (final IOException e) {
			throw new RuntimeException("Could not close", e);
		}
	}

}
