package de.dalsano.datafiles.handler;

import de.dalsano.datafiles.store.IDataMapStore;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * Convert a file to a map of keys to values.
 * 
 * 
 */
public interface IDataFileHandler {

	/**
	 * Read data from a file
	 * 
	 * @param f
	 *            the file to read
	 * @return the {@link IDataMapStore} object containing the map and additional data
	 * @throws IOException
	 *             if something went wrong while reading
	 */
	IDataMapStore read(File f) throws IOException;

	/**
	 * Accepts files whose name ends with the handler's extension.
	 */
	FileFilter getFileFilter();

	/**
	 * Write data to a file
	 * 
	 * @param datamap
	 *            which is converted to data in the file
	 * @param f
	 *            the output file
	 * @throws IOException
	 *             if something went wrong while writing
	 */
	void write(IDataMapStore datamap, File f) throws IOException;

	/**
	 * @return the used encoding
	 */
	String getEncoding();

	/**
	 * Includes the leading dot, e.g. ".properties".
	 */
	String getExtension();

}
