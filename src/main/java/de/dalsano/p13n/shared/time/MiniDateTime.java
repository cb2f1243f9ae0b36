package de.dalsano.p13n.shared.time;

/**
 * A point in time, usable on client and server.
 */
public class MiniDateTime {
	
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
	
	private final long utcMillis;
	
	/** @param utcMillis milliseconds since 1970-01-01 UTC */
	public MiniDateTime(final long utcMillis) {
		this.utcMillis = utcMillis;
	}
	
	/** @return ISO 8601 in UTC, e.g. '2024-05-01T12:34:56.789Z' */
	@Override
	public String toString() {
		// Rounded down, so utcMillis -1 gives day -1 and time 23:59:59.999 of 1969-12-31, not a
		// negative time.
		long days = this.utcMillis / MILLIS_PER_DAY;
		if(this.utcMillis % MILLIS_PER_DAY < 0) {
			days--;
		}
		final long millisOfDay = this.utcMillis - days * MILLIS_PER_DAY;
		// proleptic Gregorian date from days since the epoch, with years starting on 1 March
		final long z = days + 719468;
		// 146097 days make 400 Gregorian years; floored so that dates before year 0 fall in a
		// negative era.
		final long era = (z >= 0 ? z : z - 146096) / 146097;
		final long dayOfEra = z - era * 146097;
		final long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
		final long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
		final long mp = (5 * dayOfYear + 2) / 153;
		final long day = dayOfYear - (153 * mp + 2) / 5 + 1;
		final long month = mp < 10 ? mp + 3 : mp - 9;
		final long year = yearOfEra + era * 400 + (month <= 2 ? 1 : 0);
		return pad(year, 4) + "-" + pad(month, 2) + "-" + pad(day, 2) + "T" + pad(millisOfDay / 3600000, 2) + ":"
		        + pad(millisOfDay / 60000 % 60, 2) + ":" + pad(millisOfDay / 1000 % 60, 2) + "."
		        + pad(millisOfDay % 1000, 3) + "Z";
	}
	
	private static String pad(final long value, final int width) {
		String s = Long.toString(value);
		while(s.length() < width) {
			s = "0" + s;
		}
		return s;
	}
	
}
