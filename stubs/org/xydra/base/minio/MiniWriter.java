/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.minio;

/**
 * A minimal character sink, written to by the XML/JSON serialisers. Errors are unchecked.
 * GWT-translatable.
 */
public interface MiniWriter {

	void write(String s);

	void flush();

	/** Also closes what this writer writes to */
	void close();

}
