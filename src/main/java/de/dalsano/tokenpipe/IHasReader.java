package de.dalsano.tokenpipe;

import java.io.IOException;
import java.io.Reader;

/**
 * Gives a fresh reader on the same input each time.
 */
public interface IHasReader {

	/**
	 * Each call must start again at the beginning of the input.
	 */
	Reader getReader() throws IOException;

}
