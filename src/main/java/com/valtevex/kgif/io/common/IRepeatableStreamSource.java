package com.valtevex.kgif.io.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link IStreamSource} that is re-openable at call. {@link #getInputStream()} returns
 * a fresh {@link InputStream}
 * 
 */
public interface IRepeatableStreamSource extends IStreamSource {

    /**
     * Each call must return a new stream positioned at the start, so the source can be read more
     * than once.
     */
    @Override
    InputStream getInputStream() throws IOException;
}
