package de.dalsano.files.type;

import java.io.IOException;
import java.io.InputStream;

/**
 * Knows the layout of one kind of file, so that its metadata header can be told apart from its body.
 */
public interface IFileTypeHandler {
	
	/**
	 * @return how specific this handler is; among several handlers for one extension the highest wins
	 */
	double getPrecision();
	
	/**
	 * @param in positioned at the start of the file
	 * @return the number of leading bytes that are metadata header, not body
	 * @throws IOException
	 */
	long getMetadataHeaderByteLength(InputStream in) throws IOException;
}
