package com.valtevex.kgif.v1_0_1.read;

/**
 * A problem during reading or writing
 */
public class KgifReadWriteException extends RuntimeException {

	private final String parseLocation;

	public KgifReadWriteException(String msg, String parseLocation) {
		// The location is appended to the message, e.g. "Invalid: x @12:5". The exception is
		// unchecked, so it can pass through handler callbacks.
		super(msg + " @" + parseLocation);
		this.parseLocation = parseLocation;
	}

	public KgifReadWriteException(String msg, String parseLocation, Throwable t) {
		super(msg + " @" + parseLocation, t);
		this.parseLocation = parseLocation;
	}

	/**
	 * @return a description of where in the input the problem occurred, e.g.
	 *         "line:col"
	 */
	public String getParseLocation() {
		return this.parseLocation;
	}
}
