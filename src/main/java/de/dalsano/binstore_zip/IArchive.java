package de.dalsano.binstore_zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A ZIP Archive for Xydra, supporting versioned edits.
 */
public interface IArchive {

	/**
	 * @return system time (long) when the archive was last modified
	 */
	long getLastModified();

	/**
	 * Get general meta data of the archive
	 */
	Map<String, String> getMetaData() throws IOException;

	/**
	 * @param path
	 *            within the Archive
	 * @return the inputstream for the given path
	 */
	InputStream openInputStream(String path) throws IOException;

	/**
	 * @param path
	 *            within the Archive
	 * @return the outputstream for the given path
	 */
	OutputStream openOutputStream(String path) throws IOException;

	/**
	 * Must only return true if a new version of the zip has been started.
	 *
	 * Changes through {@link #openOutputStream(String)} should not reflect in
	 * the current zip until a new version is committed through a call to
	 * {@link #commitVersion()}
	 *
	 * @return true if a new version (edit) is currently in process
	 */
	boolean isUnderConstruction();

	/**
	 * Commit the current version of the archive
	 */
	void commitVersion() throws IllegalStateException, IOException;

	/**
	 * Abort the current version and roll back any changes done.
	 */
	void abortVersion() throws IllegalStateException, IOException;

}
