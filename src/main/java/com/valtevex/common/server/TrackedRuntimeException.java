package com.valtevex.common.server;

public class TrackedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	/**
	 * traceKey is stored as passed and may be null; only the message and cause go to
	 * RuntimeException.
	 */
	private final String traceKey;

	/**
	 * @return a traceKey that can be shown to the user on the client.
	 */
	public String getTraceKey() {
		return this.traceKey;
	}

	public TrackedRuntimeException(String msg, String traceKey) {
		super(msg);
		this.traceKey = traceKey;
	}

	public TrackedRuntimeException(String msg, String traceKey, Throwable t) {
		super(msg, t);
		this.traceKey = traceKey;
	}

}
