/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.minio;

/**
 * A minimal character source, read as a whole by the XML/JSON parsers. Errors are unchecked.
 * GWT-translatable.
 */
public interface MiniReader {

	/** @return all remaining characters */
	String readAll();

	void close();

}
