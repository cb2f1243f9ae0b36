/*
 * Formats timestamps, durations, counts and byte sizes as display text. The fixed-format methods
 * print in UTC, while the Personalisation overloads shift to the user's whole-hour UTC offset and
 * use its locale. niceDay also loads labels for near days from a message bundle. Every method is
 * static, and the class keeps no state beyond its logger.
 */
package de.dalsano.texthtml.text;

import de.dalsano.p13n.server.LocaleUtils;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.resourceloader.p13n.P13nUtils;
import de.dalsano.resourceloader.p13n.PersonalisedMessageBundleIO;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class HumanReadableText {

	private static final Logger log = LoggerFactory.getLogger(HumanReadableText.class);

	public static final long MILLIS_PER_MINUTE = 60 * 1000;
	public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
	/**
	 * One day is 86,400,000 ms; daysSince divides by this.
	 */
	public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

	public static String fullDateTime(long datetime) {
		DateTime dt = new DateTime(datetime, DateTimeZone.UTC);
		// Uses dashes where a time would use colons and a comma before the milliseconds, always in
		// UTC whatever the server zone.
		return dt.toString("yyyy'-'MM'-'dd'--'HH'-'mm'-'ss','SSS'-Z'ZZZZZ");
	}

	public static String fullDate_HH_MM(long datetime) {
		DateTime dt = new DateTime(datetime, DateTimeZone.UTC);
		return dt.toString("yyyy'-'MM'-'dd'--'HH'-'mm'");
	}

	public static String fullDate(long datetime) {
		// Zero is read as "no date" and printed as a dash, so the epoch instant itself cannot be
		// shown.
		if (datetime == 0) {
			return "-";
		}
		DateTime dt = new DateTime(datetime, DateTimeZone.UTC);
		return dt.toString("yyyy'-'MM'-'dd'");
	}

	/**
	 * TODO Think about time zones
	 */
	public static String fullDateTimeIso(long datetime) {
		if (datetime == 0) {
			return "-";
		}
		DateTime dt = new DateTime(datetime, DateTimeZone.UTC);
		// Prints the full ISO form with milliseconds; parseIsoDatetime reads this back to the same
		// millis, which main checks.
		return dt.toString(ISODateTimeFormat.dateTime());
	}

	/**
	 * TODO Think about time zones
	 */
	public static long parseIsoDatetime(String fullDateTimeIso) {
		// The parser accepts several ISO variants and honours the offset in the text; the result
		// is epoch millis, so the zone only matters while parsing.
		DateTimeFormatter dtf = ISODateTimeFormat.dateTimeParser();
		DateTime dt = dtf.parseDateTime(fullDateTimeIso);
		return dt.getMillis();
	}

	public static int weeksSinceStart(long date, long start) {
		// Joda's Interval rejects an end before its start, so date must not be earlier than start.
		// toPeriod() uses the standard period type, which splits off whole years and months first,
		// so getWeeks() returns only the leftover weeks: 2,000,000,000 ms (about 23 days) gives 3.
		return new Interval(start, date, ISOChronology.getInstanceUTC()).toPeriod().getWeeks();
	}

	public static String fullDateTime(long datetime, Personalisation p13n) {
		int offset = p13n.getUtcOffset();
		// The offset is whole hours only, so half-hour zones cannot be expressed.
		DateTimeZone p13nZimeZone = DateTimeZone.forOffsetHours(offset);
		DateTime dt = new DateTime(datetime, p13nZimeZone);
		return dt.toString("yyyy'-'MM'-'dd'--'HH'-'mm'-'ss','SSS'-Z'ZZZZZ");
	}

	public static String commonDateTime(long datetime, Personalisation p13n) {
		int offset = p13n.getUtcOffset();
		DateTimeZone p13nZimeZone = DateTimeZone.forOffsetHours(offset);
		DateTime dt = new DateTime(datetime, p13nZimeZone);
		Locale javaLocale = LocaleUtils.toJavaLocale(p13n.getLocale());
		// The medium date-time style comes from Joda for the user's locale, so field order and
		// month names follow that locale.
		DateTimeFormatter dtf = DateTimeFormat.mediumDateTime().withLocale(javaLocale);
		return dtf.print(dt);
	}

	/**
	 * @param now
	 * @param datetime
	 * @return true iff dates of the two arguments are the same
	 */
	public static boolean isToday(long now, long datetime) {
		// These LocalDates use the JVM default zone, not UTC or a user zone, so the result can
		// change with server settings near midnight.
		LocalDate _now = new LocalDate(now);
		LocalDate _datetime = new LocalDate(datetime);
		return _datetime.isEqual(_now);
	}

	/**
	 * TODO Put into UF platform helper
	 *
	 * @param now
	 *            given in UTC
	 * @param datetime
	 *            given in UTC
	 * @param p13n
	 *            may be 'null'
	 * @return
	 */
	public static String niceDay(long now, long datetime, Personalisation p13n) {
		// A missing Personalisation gives this placeholder text instead of an exception.
		if (p13n == null)
			return "p13n missing";
		int offset = p13n.getUtcOffset();
		DateTimeZone p13nZimeZone = DateTimeZone.forOffsetHours(offset);
		DateTime dt = new DateTime(datetime, p13nZimeZone);
		// Both dates are taken in the user's offset zone, so "today" means the user's calendar
		// day, not the server's.
		LocalDate _now = new LocalDate(now, p13nZimeZone);
		LocalDate _datetime = dt.toLocalDate();

		log.debug("Difference in hours is: " + (now - dt.getMillis()) / MILLIS_PER_HOUR);
		log.debug("Now: " + _now.toString() + " Date: " + _datetime.toString());

		PersonalisedMessageBundle msg = PersonalisedMessageBundleIO.instance(p13n);

		Locale locale = P13nUtils.toJavaLocale(p13n.getLocale());

		// Checks run in order: same day, one and two days back, then one day ahead; two or more
		// days ahead fall through to the date formats below.
		if (_datetime.isEqual(_now)) {
			return msg.get("time-today");
		} else if (_datetime.plusDays(1).equals(_now)) {
			return msg.get("time-yesterday");
		} else if (_datetime.plusDays(2).equals(_now)) {
			return msg.get("time-beforeYesterday");
		} else if (_datetime.minusDays(1).equals(_now)) {
			return msg.get("time-tomorrow");
		}

		// Dates within 90 days either way show the weekday; dates further in the past or future
		// show the year.
		if (Math.abs(Days.daysBetween(_now, _datetime).getDays()) <= 90) {
			String weekday = _datetime.dayOfWeek().getAsText(locale);
			// The pattern prints the day number, a period and the full month name in the user's
			// locale, such as "5. March" in English.
			String dayAndMonth = _datetime.toString("d'. 'MMMM", locale);
			return weekday + ", " + dayAndMonth;
		} else {
			return _datetime.toString("d'. 'MMMM' 'yyyy", locale);
		}
	}
	
	/**
	 * Better would be using a locale, but this is better than nothing.
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String niceTimespan(long milliseconds) {
		// Each unit is the total in that unit minus what the next larger unit covers. For
		// 1,000,000,000 ms: 11 days total, 1 week, 4 days, 13 hours, 46 mins, 40 secs, and only "1
		// week, 4 days" is printed.
		long secsTotal = milliseconds / 1000;
		long minsTotal = secsTotal / 60;
		long hoursTotal = minsTotal / 60;
		long daysTotal = hoursTotal / 24;
		long weeksTotal = daysTotal / 7;
		long yearsTotal = daysTotal / 365;
		long weeks = weeksTotal - 52 * yearsTotal;
		long days = daysTotal - 7 * weeksTotal;
		long hours = hoursTotal - 24 * daysTotal;
		long mins = minsTotal - 60 * hoursTotal;
		long secs = secsTotal - 60 * minsTotal;

		StringBuffer buf = new StringBuffer();
		boolean needComma = false;

		int scalesShown = 0;
		// At most two units are printed, largest first; a zero unit is skipped without using a
		// slot, so the two shown need not be adjacent.
		int showScalesMax = 2;
		if (yearsTotal > 0) {
			buf.append(yearsTotal + " year" + (yearsTotal > 1 ? "s" : ""));
			needComma = true;
			scalesShown++;
		}
		if (weeks > 0 && scalesShown < showScalesMax) {
			if (needComma)
				buf.append(", ");
			buf.append(weeks + " week" + (weeks > 1 ? "s" : ""));
			needComma = true;
			scalesShown++;
		}
		if (days > 0 && scalesShown < showScalesMax) {
			if (needComma)
				buf.append(", ");
			buf.append(days + " day" + (days > 1 ? "s" : ""));
			needComma = true;
			scalesShown++;
		}
		if (hours > 0 && scalesShown < showScalesMax) {
			if (needComma)
				buf.append(", ");
			buf.append(hours + " hour" + (hours > 1 ? "s" : ""));
			needComma = true;
			scalesShown++;
		}
		if (mins > 0 && scalesShown < showScalesMax) {
			if (needComma)
				buf.append(", ");
			buf.append(mins + " min" + (mins > 1 ? "s" : ""));
			needComma = true;
			scalesShown++;
		}
		if (secs > 0 && scalesShown < showScalesMax) {
			if (needComma)
				buf.append(", ");
			buf.append(secs + " sec" + (secs > 1 ? "s" : ""));
			needComma = true;
			scalesShown++;
		}

		// Anything under a second yields "instant". Because Java integer division truncates toward
		// zero, negative inputs give no positive unit and also end here.
		if (buf.length() == 0) {
			buf.append("instant");
		}
		return buf.toString();
	}

	/**
	 * Prints sample outputs of several formatters for a quick manual check.
	 */
	public static void main(String[] args) {
		Personalisation p13n = Personalisation.GERMANY;
		System.out.println("GERMANY = " + commonDateTime(TimeProvider.getCurrentTimeInMillis(), p13n));
		System.out.println("EN_US__SAN_FRANCISCO = "
                + commonDateTime(TimeProvider.getCurrentTimeInMillis(), Personalisation.EN_US__SAN_FRANCISCO));
		System.out.println(HumanReadableText.niceTimespan(1000000000));
		System.out.println(HumanReadableText.weeksSinceStart(TimeProvider.getCurrentTimeInMillis() + 2000000000,
				TimeProvider.getCurrentTimeInMillis()));

		// test ISO date conversion
		long now = TimeProvider.getCurrentTimeInMillis();
		System.out.println(fullDateTime(now));
		System.out.println("now = " + now + " =?= " + parseIsoDatetime(fullDateTimeIso(now)));

		System.out.println(parseIsoDatetime("2011-10-11T19:00:00.000Z"));


			System.out.println(HumanReadableText.largeNumber(10000000L));
	}

	/**
	 * 
	 * @param t
	 * @return number of days since the point in time 't' (in milliseconds)
	 */
	public static int daysSince(long t) {
		long now = System.currentTimeMillis();
		long ago = now - t;
		// The cast truncates: 1.9 days ago counts as 1, and a t in the future gives zero or a
		// negative count.
		return (int) (ago / MILLIS_PER_DAY);
	}

	public static String largeNumber(long n) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		
		// Forces '.' as the thousands separator, so 10,000,000 prints as 10.000.000.
		symbols.setGroupingSeparator('.');
		formatter.setDecimalFormatSymbols(symbols);
		return formatter.format(n);
	}

	public static String fileSize(long length) {
		// -1 stands for an unknown size. Units are binary steps of 1024 and every division
		// truncates: 2,047 bytes gives "1 KB".
		if (length == -1)
			return "n/a";
		else if (length == 0)
			return "Empty";
		else if (length < 1024)
			return length + " B";
		else if (length < 1048576)
			return length / 1024 + " KB";
		else {
			// Larger units are derived from whole megabytes: 5,000,000,000 bytes is 4,768 MB,
			// which prints as "4 GB".
			long length_in_mb = length / 1048576;
			if (length_in_mb < 1024)
				return length_in_mb + " MB";
			else if (length_in_mb < 1048576)
				return length_in_mb / 1024 + " GB";
			else
				return length_in_mb / 1048576 + " TB";
		}
	}

	public static String year(long datetime) {
		DateTime dt = new DateTime(datetime, DateTimeZone.UTC);
		// The year is taken in UTC, so an instant near New Year can show a different year than
		// local time would.
		return dt.toString("yyyy");
	}

}
