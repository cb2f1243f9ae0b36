package de.dalsano.p13n.shared;

/**
 * What a user's view depends on: a locale and a time zone, the latter given as a whole-hour offset
 * from UTC. Immutable; stored and passed around in its compact string form, e.g. 'de_DE:1'.
 */
public class Personalisation {
	
	/**
	 * A fixed offset of 1, so summer time in Berlin is not reflected.
	 */
	public static final Personalisation GERMANY = new Personalisation(MiniLocale.De_DE, 1);
	
	public static final Personalisation EN_US__SAN_FRANCISCO = new Personalisation(MiniLocale.EN_US, -7);
	
	/** The personalisation the program falls back to; the one the desktop program uses throughout */
	public static final Personalisation DEFAULT = EN_US__SAN_FRANCISCO;
	
	/**
	 * @param compactString as created by {@link #toCompactString()}, may be null
	 * @return the personalisation or null if compactString is null
	 * @throws IllegalArgumentException if the string is not a compact personalisation
	 */
	public static Personalisation fromString(final String compactString) throws IllegalArgumentException {
		if(compactString == null) {
			return null;
		}
		// The locale code holds no colon, and the offset after it may be negative, e.g.
		// "en_US:-7".
		final int colon = compactString.lastIndexOf(':');
		if(colon < 0) {
			throw new IllegalArgumentException("Not a compact personalisation: '" + compactString + "'");
		}
		// A bad offset throws NumberFormatException, which is an IllegalArgumentException, so the
		// declared exception covers it.
		return new Personalisation(MiniLocale.fromLocaleCode(compactString.substring(0, colon)),
		        Integer.parseInt(compactString.substring(colon + 1)));
	}
	
	private final MiniLocale locale;
	private final int utcOffset;
	
	/**
	 * @param locale
	 * @param utcOffsetHours difference of the local time to UTC in hours, e.g. 1 for Berlin in
	 *            winter
	 */
	public Personalisation(final MiniLocale locale, final int utcOffsetHours) {
		this.locale = locale;
		this.utcOffset = utcOffsetHours;
	}
	
	public MiniLocale getLocale() {
		return this.locale;
	}
	
	/** @return the offset to UTC in hours */
	public int getUtcOffset() {
		return this.utcOffset;
	}
	
	/**
	 * @param depth how many parts of the locale to use (language, country, variant)
	 * @return e.g. for 'de_DE': "" for depth 0, 'de' for 1, 'de_DE' for 2 or more; absent parts are
	 *         left out
	 */
	public String toClassifier(final int depth) {
		final String[] parts = { this.locale.getLanguage(), this.locale.getCountry(), this.locale.getVariant() };
		final StringBuilder b = new StringBuilder();
		// Stops at the first empty part, so depths beyond the parts present repeat the same
		// classifier, e.g. 'en' for depths 1 to 3 of 'en'; depth 0 or less gives "".
		for(int i = 0; i < depth && i < parts.length && parts[i].length() > 0; i++) {
			b.append(i == 0 ? "" : "_").append(parts[i]);
		}
		return b.toString();
	}
	
	/**
	 * @return locale code and UTC offset, e.g. 'de_DE:1' or 'en_US:-7'; read by
	 *         {@link #fromString(String)}
	 */
	public String toCompactString() {
		// Relies on MiniLocale.toString(), e.g. 'de_DE' + ':' + 1.
		return this.locale + ":" + this.utcOffset;
	}
	
	@Override
	public String toString() {
		return toCompactString();
	}
	
}
