package de.dalsano.p13n.shared.time;

/**
 * The one clock of the program, on client and server.
 */
public class TimeProvider {
	
	/** @return milliseconds since 1970-01-01 UTC */
	public static long getCurrentTimeInMillis() {
		return System.currentTimeMillis();
	}
	
	/** @return the current time; its toString is an ISO 8601 date-time in UTC */
	public static MiniDateTime getCurrentTime() {
		// Built on getCurrentTimeInMillis, so both methods always read the same clock.
		return new MiniDateTime(getCurrentTimeInMillis());
	}
	
	/**
	 * @return false: nothing in this program sets a fake time, so the clock is always the system
	 *         clock
	 */
	public static boolean isFakeTime() {
		return false;
	}
	
}
