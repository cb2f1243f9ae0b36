package com.rentevio.core.shared.query;

/**
 * A time range in milliseconds since 1970, both ends included; start &lt;= 0 means no lower bound,
 * end == Long.MAX_VALUE no upper bound. If lastKey is set, the range starts after the event with
 * that key instead (for paging) and start is not used.
 */
public class TimeConstraint {

	/** All events, without bounds */
	public static final TimeConstraint ALL_UNTIL_NOW = new TimeConstraint(0, Long.MAX_VALUE, null);

	/**
	 * Values at or below 0 mean no lower bound; ignored when lastKey is set.
	 */
	public final long start;
	public final long end;
	public final String lastKey;

	private TimeConstraint(final long start, final long end, final String lastKey) {
		this.start = start;
		this.end = end;
		this.lastKey = lastKey;
	}

	/** @return all events after the one with the given key */
	public static TimeConstraint sinceLastkey(final String lastKey) {
		// start is 0 only as a placeholder; lastKey replaces it.
		return new TimeConstraint(0, Long.MAX_VALUE, lastKey);
	}

	public static TimeConstraint fromTo(final long start, final long end) {
		// Neither end is checked; start greater than end gives an empty range.
		return new TimeConstraint(start, end, null);
	}

	@Override
	public String toString() {
		// E.g. fromTo(5, Long.MAX_VALUE) gives "[5..open]" and sinceLastkey("k") gives "(key
		// k..open]".
		return (this.lastKey == null ? "[" + this.start : "(key " + this.lastKey) + ".."
				+ (this.end == Long.MAX_VALUE ? "open" : "" + this.end) + "]";
	}

}
