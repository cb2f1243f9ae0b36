package com.valtevex.kgif.io.common;

import java.io.IOException;

/**
 * common base for {@link IStreamSource} and {@link IStreamSink}
 */
public interface ISourceOrSink extends AutoCloseable {

    /**
     * finalize the object
     */
    @Override
    void close() throws IOException;

    /**
     * @param option that may be application dependent or from
     *            {@link IStreamSource} and {@link IStreamSink}
     * @param value to store, null to delete
     */
    void setOption(String option, Object value);

    /**
     * @param option that may be application dependent or from
     *            {@link IStreamSource} and {@link IStreamSink}
     * @return value previously set using {@link #setOption(String, Object)} or
     *         null
     */
    Object getOption(String option);

    /**
     * @param option that may be application dependent or from
     *            {@link IStreamSource} and {@link IStreamSink}
     * @return true if a call to {@link #setOption(String, Object)} was executed
     *         with this option before.
     */
    boolean isOption(String option);

}
