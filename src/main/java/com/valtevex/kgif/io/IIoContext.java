package com.valtevex.kgif.io;

public interface IIoContext {

    /**
     * @return the progress reporter of this context
     */
    IStreamProcessProgressReporter getProcessProgressReporter();

    /**
     * @return String representing the current location in the potentially large file we are
     *         reading. This string should be human readable and internally structured if the file
     *         has a structure.
     */
    String getParseLocation();

    /**
     * In IoContext this returns a new context for the given location that shares the current
     * progress reporter.
     */
    IIoContext refine(String parseLocation);

    /**
     * Allows the reporter to be replaced after construction.
     */
    void setProgressReporter(IStreamProcessProgressReporter progress);
}
