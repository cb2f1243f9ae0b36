package com.valtevex.common.shared.xydrautils.field;

import de.dalsano.p13n.shared.time.MiniDateTime;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableObject;

/**
 * A point in time in a field of a xydra object, stored as the ISO 8601 UTC text of
 * {@link MiniDateTime#toString()} (e.g. '2024-05-01T12:34:56.789Z'); a missing field reads as null.
 */
public class DateTimeFieldProperty {

	private final FieldProperty<String> iso;

	public DateTimeFieldProperty(final String fieldId) {
		this.iso = new FieldProperty<String>(fieldId, String.class);
	}

	/**
	 * @return the stored time or null
	 * @throws IllegalArgumentException if the stored text is not in that form
	 */
	public MiniDateTime getValue(final XReadableObject object) {
		final String s = this.iso.getValue(object);
		return s == null ? null : new MiniDateTime(toUtcMillis(s));
	}

	/** @param value null removes the field */
	public void setValue(final XId actorId, final XWritableObject object, final MiniDateTime value) {
		this.iso.setValue(actorId, object, value == null ? null : value.toString());
	}

	/** Inverse of {@link MiniDateTime#toString()}: 'yyyy-MM-ddTHH:mm:ss.SSSZ' to ms since 1970 UTC */
	static long toUtcMillis(final String s) {
		// T + "HH:mm:ss.SSS" + "Z" is 14 characters. For example in '2024-05-01T12:34:56.789Z', t
		// is 10 and the length is 24. The search starts at 1, so a 'T' in the first position is
		// never the separator.
		final int t = s.indexOf('T', 1);
		if (t < 0 || !s.endsWith("Z") || s.length() != t + 14) {
			throw new IllegalArgumentException("Not a UTC date-time: '" + s + "'");
		}
		try {
			// The year is everything before "-MM-dd", so a minus sign or a digit count other than
			// four is accepted, e.g. "-0044" gives -44.
			long year = Long.parseLong(s.substring(0, t - 6));
			final long month = Long.parseLong(s.substring(t - 5, t - 3));
			final long day = Long.parseLong(s.substring(t - 2, t));
			final long millisOfDay = Long.parseLong(s.substring(t + 1, t + 3)) * 3600000
					+ Long.parseLong(s.substring(t + 4, t + 6)) * 60000 + Long.parseLong(s.substring(t + 7, t + 9)) * 1000
					+ Long.parseLong(s.substring(t + 10, t + 13));
			// days since the epoch of a proleptic Gregorian date, with years starting on 1 March
			year -= month <= 2 ? 1 : 0;
			// This is floor division for negative years: year -1 gives era -1, not 0.
			final long era = (year >= 0 ? year : year - 399) / 400;
			final long yearOfEra = year - era * 400;
			// March counts as day 0 of the shifted year. For May 1 this gives (153 * 2 + 2) / 5 +
			// 0 = 61.
			final long dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
			final long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
			// An era has 146097 days, and 719468 is the day count from 0000-03-01 to 1970-01-01.
			// For 2024-05-01 this gives 5 * 146097 + 8827 - 719468 = 19844.
			final long days = era * 146097 + dayOfEra - 719468;
			return days * 86400000L + millisOfDay;
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("Not a UTC date-time: '" + s + "'");
		}
	}

}
