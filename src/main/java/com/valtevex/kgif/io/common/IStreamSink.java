package com.valtevex.kgif.io.common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Abstraction for accessing a writible target.
 * 
 * 
 */
public interface IStreamSink extends ISourceOrSink{

	/**
	 * @return a human-readable label for error messages and others
	 */
	String getSinkName();

	/**
	 * finalize the stream, release any temp resources, backend connections and
	 * so on.
	 * 
	 */
	@Override
	void close() throws IOException;

	/**
	 * Throws IllegalStateException when the sink cannot hand out another stream.
	 */
	OutputStream openOutputStream() throws IOException, IllegalStateException;

	Writer openWriter() throws IOException, IllegalStateException;

    /**
     * @return when written last or 0 if nothing was written.
     */
    long getLastModificationDateUTC();

}
