/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.util;

/**
 * A simple stopwatch in milliseconds. Typical use:
 * <code>Clock c = new Clock().start(); ... long ms = c.stopAndGetDuration("step");</code>
 */
public class Clock {

	private long startMillis;

	/** Starts (or restarts) the measurement */
	public Clock start() {
		this.startMillis = System.currentTimeMillis();
		return this;
	}

	/**
	 * @param name what was measured (a label for the caller; not kept)
	 * @return milliseconds since the last {@link #start()}
	 */
	public long stopAndGetDuration(final String name) {
		return System.currentTimeMillis() - this.startMillis;
	}

}
