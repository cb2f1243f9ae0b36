/*
 * Base source that wraps the subclass's stream in a PeekInputStream so reading can restart while
 * still inside its buffer. getInputStream rewinds and returns the same stream while in range,
 * otherwise opens a new one, which only repeatable subclasses may do after a first open. getReader
 * builds a decoding reader on that stream and stacks optional filters chosen by options. The
 * buffer size has to be raised before the first open.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IStreamSource;

import de.dalsano.cmodel.content.IanaContentType;
import de.dalsano.texthtml.text.Unicodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public abstract class AbstractStreamSource extends AbstractSourceOrSink implements IStreamSource {

	private static final Logger log = LoggerFactory.getLogger(AbstractStreamSource.class);

    /**
     * Zero until setMinBufferSize raises it; each new PeekInputStream gets the value current at
     * its creation.
     */
    private int bytebufferSize = 0;
    /**
     * the encoding to use for {@link #getReader()}
     */
	protected Charset encoding = Unicodes.UTF8;
	/**
	 * see {@link IanaContentType}; can be null or unknown
	 */
	protected String ianaContentType = IanaContentType.APPLICATION__OCTECT_STREAM.getAsIanaContentTypeString();
	/**
	 * Current stream, shared by getInputStream, getReader and isInBufferRange; null before the
	 * first open and after close.
	 */
	private PeekInputStream peekInputStream;
	/**
	 * set to non-null if {@link #getReader()} is called.
	 */
	private Reader reader;
	protected String sourceName;

	@Override
    public void close() throws IOException {
        // Reader first, then stream; each field is cleared even when closing fails, so a second
        // close does nothing.
        if (this.reader != null) {
            try {
                this.reader.close();
            } catch (IOException e) {
                // errors on close are ignored
            } finally {
                this.reader = null;
            }
        }
        if (this.peekInputStream != null) {
            try {
                this.peekInputStream.reallyClose();
            } catch (IOException e) {
                // errors on close are ignored
            } finally {
                this.peekInputStream = null;
            }
        }
    }

	/**
	* @return an input stream
	* @throws IOException
	*/
	protected abstract InputStream createInputStream() throws IOException;
	
	@Override
	public int getByteBufferSize() {
        return this.bytebufferSize;
    }

    @Override
    public String getContentType() {
        return this.ianaContentType;
    }

	@Override
	public Charset getEncoding() {
		return this.encoding;
	}

	/**
	 * @return stream that is also a {@link PeekInputStream} either new or
	 *         repeated for buffered inputstreams
	 * @throws IOException
	 */
	@Override
    public final InputStream getInputStream() throws IOException, IllegalStateException {
		// Still inside the buffer: reset rewinds the same stream, so the caller reads again from
		// the buffered start instead of reopening.
		if (this.peekInputStream != null && this.peekInputStream.isInBufferRange()) {
			this.peekInputStream.reset();
			return this.peekInputStream;
		}
		// can we open the stream more than once?
		if (this.peekInputStream != null && !isRepeatable()) {
			throw new IllegalStateException("Non-repeatable stream was already consumed beyond buffer");
		}
		InputStream in = createInputStream();
        // The buffer size in effect now is fixed for this stream; see setMinBufferSize.
        this.peekInputStream = new PeekInputStream(in, this.bytebufferSize);
        return this.peekInputStream;
	}

	@Override
	public Reader getReader() throws IOException {
		// Called for its effect of opening or rewinding peekInputStream, which the next lines read
		// directly.
		getInputStream();
		if (log.isTraceEnabled()) {
            log.trace("Opening reader with encoding=" + this.encoding + " buffer=" + this.bytebufferSize + " on " + this.getSourceName());
		}
	    // Decodes with the encoding set at this moment; setting a new encoding later does not
	    // change this reader.
	    this.reader = new InputStreamReader(this.peekInputStream, this.encoding);
        if (isOption(READER__IGNORE_NON_XML1_0_CHARACTERS)) {
	        this.reader = new Xml10FilterReader(this.reader);
        }
	    // Wraps after the XML filter, so the replacement-character check sees text from which
	    // non-XML 1.0 characters are already dropped when both options are set.
	    if (isOption(READER__DISALLOW_UNICODE_REPLACEMENT_CHARACTER)) {
            this.reader = new NoUnicodeReplacementCharFilterReader(this.reader);
	    }
        return this.reader;
	}

	@Override
	public String getSourceName() {
	    return this.sourceName;
	}

	@Override
	public boolean isInBufferRange() {
		// Needs a stream opened earlier by getInputStream or getReader; before that the field is
		// null.
		return this.peekInputStream.isInBufferRange();
	}

	protected abstract boolean isRepeatable();

	@Override
	public void setContentType(String contentType) {
		this.ianaContentType = contentType;
	}

	@Override
	public void setEncoding(Charset encoding) {
		this.encoding = encoding;
	}

	@Override
	public void setMinBufferSize(int bufferSize) throws IllegalStateException {
		// Size only grows: 4096 then 1024 keeps 4096; growing after a stream was opened throws,
		// because that stream's buffer cannot change, while after close it is allowed again.
		if (this.bytebufferSize < bufferSize) {
			if (this.peekInputStream != null) {
				throw new IllegalStateException("Stream with buffersize=" + this.bytebufferSize
						+ " was opened before. Cannot open buffersize=" + bufferSize + " now");
			}
			this.bytebufferSize = bufferSize;
		}
	}

    @Override
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

}
