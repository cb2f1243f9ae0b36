package com.rentevio.core.shared.util;

/**
 * Numbers days (of 24 hours UTC) from a reference instant, the "big bang": day 0 starts at it.
 */
public class SharedIndexedDay {

	public static final long DAY = 24L * 60 * 60 * 1000;

	/** @return the index of the day containing utc (negative before bigbang) */
	public static int toIndexedDay(final long utc, final long bigbang) {
		long d = utc - bigbang;
		// Floor division, so instants before bigbang fall on negative days: with bigbang 0, utc -1
		// gives -1 and utc DAY gives 1.
		return (int)(d >= 0 ? d / DAY : -((-d + DAY - 1) / DAY));
	}

	/** @return the start of the given day */
	public static long toUtc(final int day, final long bigbang) {
		// DAY is a long, so day * DAY is computed in long and does not overflow int.
		return bigbang + day * DAY;
	}

	/** @return milliseconds since the start of the day containing utc */
	public static long toTimeOnIndexedDay(final long utc, final long bigbang) {
		// Always from 0 to DAY - 1, negative days included, thanks to the floor in toIndexedDay.
		return utc - toUtc(toIndexedDay(utc, bigbang), bigbang);
	}

}
