package de.dalsano.p13n.shared.time;

import java.util.LinkedHashSet;
import java.util.Set;

import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.TimeZone.SystemTimeZoneType;

/**
 * The time zones of each country, from the tz data of ICU4J. Server code only (it is left out of
 * the GWT module).
 */
public class TzDatabase {
	
	/** One time zone of a country */
	public static class TzEntry {
		
		/** tz database id, e.g. 'Europe/Berlin' */
		public final String zoneName;
		
		TzEntry(final String zoneName) {
			this.zoneName = zoneName;
		}
		
	}
	
	/**
	 * @param countryCode upper case ISO 3166 code, e.g. 'DE'
	 * @return the canonical location time zones of the country; empty for an unknown code
	 */
	public static Set<TzEntry> getEntriesForCountryCode(final String countryCode) {
		// Keeps the order ICU returns; TzEntry has no equals, so the set never merges entries by
		// zone name.
		final Set<TzEntry> entries = new LinkedHashSet<TzEntry>();
		// A null raw offset means no filter on offset; CANONICAL_LOCATION leaves out alias ids and
		// zones without a location.
		for(final String zoneName : TimeZone.getAvailableIDs(SystemTimeZoneType.CANONICAL_LOCATION, countryCode,
		        null)) {
			entries.add(new TzEntry(zoneName));
		}
		return entries;
	}
	
}
