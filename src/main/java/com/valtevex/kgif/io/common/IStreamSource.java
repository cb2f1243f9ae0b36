package com.valtevex.kgif.io.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Abstraction for accessing a readable resource. {@link IStreamSource}s have a
 * {@link Charset}, an IANA content type and are intended to be read whilst
 * using {@link #getInputStream()} XOR using {@link #getReader()} exclusively
 * and have a human-readable name. Otherwise, you might miss some input data.
 * 
 * Additionally, a source might be repeatable to be re-opened again.
 * 
 */
public interface IStreamSource extends ISourceOrSink {

    /**
     * in {@link #getReader()}, ignore any non-xml1.0 characters. Has no talk,
     * because every char is transformed into a string and is a very slow
     * implementation.
     */
    String READER__IGNORE_NON_XML1_0_CHARACTERS = "READER__IGNORE_NON_XML1_0_CHARACTERS";

    /**
     * In {@link #getReader()}, throw an {@link IOException} when
     * {@link UnicodeBOMInputStream#UNICODE_REPLACEMENT_CHAR} is returned.
     */
    String READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER = "READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER";

    /**
     * Human-readable label for error messages and logs; may be null until set.
     */
    String getSourceName();

    /**
     * finalize the stream, release any temp resources, backend connections and
     * so on.
     * 
     */
    @Override
    void close() throws IOException;

    /**
     * Use either this or getReader, not both on the same source, or input may be lost.
     */
    InputStream getInputStream() throws IOException;

    /**
     * @return true if the current position does not require re-ading
     */
    boolean isInBufferRange();

    /**
     * Only grows the buffer; raising it after the stream was opened throws.
     */
    void setMinBufferSize(int bufferSize) throws IllegalStateException;

    /**
     * Has a side-effect: The source can no longer return an InputStream!
     * 
     * @see #getInputStream() or throws an exception.
     * @see #setOption(String, Object) for reader-specific options
     * 
     * @return a Reader, using {@link #getEncoding()} and
     *         {@link #getInputStream()}
     */
    Reader getReader() throws IOException;

    /**
     * Name used only for messages and logging.
     */
    void setSourceName(String name);

    void setEncoding(Charset encoding);

    /**
     * @see IStreamSink#getLastModificationDateUTC()
     */
    long getLastModificationDateUTC();

    /**
     * Charset used by getReader to decode bytes.
     */
    Charset getEncoding();

    /**
     * @see IanaContentType
     * @return a String of a content-type or null
     */
    String getContentType();

    /**
     * Free IANA content type string; null is allowed.
     */
    void setContentType(String string);

    /**
     * Zero when no minimum buffer size was requested.
     */
    int getByteBufferSize();

}
