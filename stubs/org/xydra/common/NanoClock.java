/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A stopwatch that records named laps. Typical use: <code>NanoClock c = new NanoClock().start();
 * ... c.stopAndStart("load"); ... c.stop("render"); log.info(c.getStats());</code>
 * JVM only (GWT does not emulate System.nanoTime()).
 */
public class NanoClock {

	/** System.nanoTime() of the first start, -1 before it */
	private long firstStart = -1;

	/** System.nanoTime() of the start of the running lap, -1 if stopped */
	private long lapStart = -1;

	private final List<String> lapNames = new ArrayList<String>();

	private final List<Long> lapNanos = new ArrayList<Long>();

	/** Starts a lap; no effect if one is running */
	public NanoClock start() {
		if (this.lapStart < 0) {
			this.lapStart = System.nanoTime();
			if (this.firstStart < 0) {
				this.firstStart = this.lapStart;
			}
		}
		return this;
	}

	/** Ends the running lap and records it under the given name */
	public void stop(final String lapName) {
		this.lapNames.add(lapName);
		this.lapNanos.add(System.nanoTime() - this.lapStart);
		this.lapStart = -1;
	}

	public void stopAndStart(final String lapName) {
		stop(lapName);
		start();
	}

	/** @return milliseconds from the first start until now */
	public long getDurationSinceStart() {
		return (System.nanoTime() - this.firstStart) / 1000000;
	}

	/** @return the laps in order and their sum, e.g. "load=12ms, render=3ms; total=15ms" */
	public String getStats() {
		StringBuilder b = new StringBuilder();
		long total = 0;
		for (int i = 0; i < this.lapNames.size(); i++) {
			if (i > 0) {
				b.append(", ");
			}
			b.append(this.lapNames.get(i)).append("=").append(this.lapNanos.get(i) / 1000000).append("ms");
			total += this.lapNanos.get(i);
		}
		b.append("; total=").append(total / 1000000).append("ms");
		return b.toString();
	}
}
