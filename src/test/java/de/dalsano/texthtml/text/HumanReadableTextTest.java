/*
 * Checks the human-readable formatting of time spans, sizes, large numbers and dates, plus ISO
 * parsing. P13n defaults are set once because day names come from the personalisation's message
 * bundle.
 */
package de.dalsano.texthtml.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dalsano.p13n.shared.ConfParamsP13n;
import de.dalsano.p13n.shared.Personalisation;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.env.Env;

public class HumanReadableTextTest {

	@BeforeClass
	public static void configureP13n() {
		// niceDay loads the message bundle of the personalisation
		new ConfParamsP13n().configureDefaults(Env.get().conf());
	}

	@Test
	public void timespanShowsAtMostTwoLargestUnits() {
		// 1000000000 ms is 11 days and over 13 hours; only the two largest units, 1 week and 4
		// days, are shown, and the rest is dropped.
		assertEquals("1 week, 4 days", HumanReadableText.niceTimespan(1000000000L));
		// A unit that is zero is skipped: an hour plus one second shows no minutes.
		assertEquals("1 hour, 1 sec", HumanReadableText.niceTimespan(HumanReadableText.MILLIS_PER_HOUR + 1000));
		// Under one second counts as instant.
		assertEquals("instant", HumanReadableText.niceTimespan(999));
	}

	@Test
	public void sizesAndNumbersAreShortAndGrouped() {
		assertEquals("n/a", HumanReadableText.fileSize(-1));
		assertEquals("Empty", HumanReadableText.fileSize(0));
		// 2047 bytes is just under 2 KB and shows as 1 KB, so the value is truncated, not rounded.
		assertEquals("1 KB", HumanReadableText.fileSize(2047));
		// 1572864 bytes is 1.5 MB, shown truncated as 1 MB.
		assertEquals("1 MB", HumanReadableText.fileSize(1572864));
		// Thousands are grouped with dots.
		assertEquals("10.000.000", HumanReadableText.largeNumber(10000000L));
	}

	@Test
	public void datesAreIsoInUtcAndZeroMeansNone() {
		long t = new DateTime(2011, 10, 11, 19, 0, DateTimeZone.UTC).getMillis();
		assertEquals("2011-10-11T19:00:00.000Z", HumanReadableText.fullDateTimeIso(t));
		// Parsing the ISO text gives back the exact milliseconds.
		assertEquals(t, HumanReadableText.parseIsoDatetime(HumanReadableText.fullDateTimeIso(t)));
		assertEquals("2011-10-11", HumanReadableText.fullDate(t));
		// Time zero stands for no date and renders as a dash.
		assertEquals("-", HumanReadableText.fullDate(0));
		assertEquals("-", HumanReadableText.fullDateTimeIso(0));
	}

	@Test
	public void datesAreRenderedInTheZoneAndLanguageOfThePersonalisation() {
		// 23:30 UTC is already the next day in Germany (UTC+1)
		long t = new DateTime(2011, 10, 11, 23, 30, DateTimeZone.UTC).getMillis();
		assertTrue(HumanReadableText.fullDateTime(t, Personalisation.GERMANY).startsWith("2011-10-12--00-30"));
		assertTrue(HumanReadableText.commonDateTime(t, Personalisation.GERMANY).startsWith("12.10.2011"));
		// more than two days ago: weekday and date in the personalisation's language
		long now = t + 5 * HumanReadableText.MILLIS_PER_DAY;
		// Five days later the weekday and date are written out in the personalisation's language;
		// the German result names the next day, since its zone shifts the time.
		assertEquals("Mittwoch, 12. Oktober", HumanReadableText.niceDay(now, t, Personalisation.GERMANY));
		assertEquals("Tuesday, 11. October", HumanReadableText.niceDay(now, t, Personalisation.EN_US__SAN_FRANCISCO));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsTextThatIsNoIsoDate() {
		// Text that is no ISO date throws IllegalArgumentException.
		HumanReadableText.parseIsoDatetime("yesterday");
	}

}
