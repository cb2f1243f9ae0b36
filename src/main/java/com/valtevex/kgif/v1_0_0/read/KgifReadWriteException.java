/*
 * Unchecked exception that carries where in the input it arose. The location is appended to the
 * message after " @", e.g. "Internal Error @12:5".
 */
package com.valtevex.kgif.v1_0_0.read;

public class KgifReadWriteException extends RuntimeException {

	private final String parseLocation;

	public KgifReadWriteException(String msg, String parseLocation) {
		super(msg + " @" + parseLocation);
		this.parseLocation = parseLocation;
	}

	public KgifReadWriteException(String msg, String parseLocation, Throwable t) {
		super(msg + " @" + parseLocation, t);
		this.parseLocation = parseLocation;
	}

	public String getParseLocation() {
		return parseLocation;
	}
}
