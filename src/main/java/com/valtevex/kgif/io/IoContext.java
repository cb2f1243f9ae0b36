/*
 * Holds a progress reporter and a parse-location label for reading input. The reporter can be
 * swapped, while the location is fixed. refine derives a child context for a new location.
 */
package com.valtevex.kgif.io;

public class IoContext implements IIoContext {

    private IStreamProcessProgressReporter streamProcessProgressReporter;
    private final String parseLocation;

    public IoContext(IStreamProcessProgressReporter streamProcessProgressReporter, String parseLocation) {
        this.streamProcessProgressReporter = streamProcessProgressReporter;
        this.parseLocation = parseLocation;
    }

    @Override
    public IStreamProcessProgressReporter getProcessProgressReporter() {
        return this.streamProcessProgressReporter;
    }

    @Override
    public String getParseLocation() {
        return this.parseLocation;
    }

    @Override
    public IIoContext refine(String parseLocation) {
        // The new context copies the reporter current at this moment, so a later
        // setProgressReporter on either context does not reach the other.
        return new IoContext(getProcessProgressReporter(), parseLocation);
    }

    @Override
    public void setProgressReporter(IStreamProcessProgressReporter progress) {
        this.streamProcessProgressReporter = progress;
    }

}
