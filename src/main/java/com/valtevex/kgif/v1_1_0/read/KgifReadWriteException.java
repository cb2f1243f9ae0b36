/*
 * Unchecked exception whose message appends the parse location after " @", e.g. "Internal Error"
 * with "12:5" gives "Internal Error @12:5".
 */
package com.valtevex.kgif.v1_1_0.read;

/**
 * Wraps all kinds of parsing exceptions
 */
public class KgifReadWriteException extends RuntimeException {

	/**
	 * Kept separately so callers can get the location without parsing the message.
	 */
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
		return this.parseLocation;
	}
}
