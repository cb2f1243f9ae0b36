/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

/**
 * A mutable range of ints [start, end], both inclusive.
 */
public class IntegerRange {

	private int start;
	private int end;

	public IntegerRange(final int start, final int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return this.start;
	}

	public int getEnd() {
		return this.end;
	}

	public void setStart(final int start) {
		this.start = start;
	}

	public void setEnd(final int end) {
		this.end = end;
	}

	@Override
	public String toString() {
		return "[" + this.start + "," + this.end + "]";
	}
}
