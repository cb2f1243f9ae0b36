package de.dalsano.resourceloader.p13n.time;

import de.dalsano.p13n.shared.MiniLocale;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.p13n.shared.time.TzDatabase;

import java.util.Set;

import org.joda.time.DateTimeZone;
import org.xydra.env.Env;

public class TimeZoneUtils {
	
	public final static short DEFAULT_SAN_FRANCISCO = -7;
	public final static short GERMANY = 1;
	
	private static final int MILLIS_PER_HOUR = 60 * 60 * 1000;
	
	/**
	 * @param locale
	 * @return a guessed UTC offset in hours. Countries with multiple time zones
	 *         fall back to the configured personalisation offset.
	 */
	public static int guessTimezoneOffset(MiniLocale locale) {
		assert locale != null;
		
		/* For the USA, use a fixed offset of -7 */
		if(locale.getCountry().equals(MiniLocale.EN_US.getCountry())) {
			return DEFAULT_SAN_FRANCISCO;
		}
		
		// a country with exactly one time zone: use its standard offset
		Set<TzDatabase.TzEntry> zones = TzDatabase.getEntriesForCountryCode(locale.getCountry());
		// Zero zones (unknown country) and several zones both fall through to the configured
		// offset.
		if (zones.size() == 1) {
			String timeZoneName = zones.iterator().next().zoneName;
			DateTimeZone dateTimeZone = DateTimeZone.forID(timeZoneName);
			// Integer division truncates toward zero, so a half-hour zone such as +5:30
			// (19,800,000 ms) yields 5, and -3:30 yields -3.
			return dateTimeZone.getStandardOffset(TimeProvider.getCurrentTimeInMillis()) / MILLIS_PER_HOUR;
		}
		return Env.get().conf().getAs("resource-p13n", Personalisation.class).getUtcOffset();
	}
	
}
