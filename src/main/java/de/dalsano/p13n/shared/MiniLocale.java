package de.dalsano.p13n.shared;

/**
 * A GWT-compatible locale: language, country and variant. Absent parts are empty strings, never
 * null.
 */
public class MiniLocale {
	
	public static final MiniLocale De_DE = new MiniLocale("de", "DE", "");
	
	public static final MiniLocale EN_US = new MiniLocale("en", "US", "");
	
	public static final MiniLocale ENGLISH = new MiniLocale("en", "", "");
	
	/**
	 * @param localeCode e.g. 'de', 'de_DE' or 'de_DE_variant': an ISO 639 language (2-3 letters),
	 *            optionally an ISO 3166 country (2 letters, or 3 digits for a UN region) and a
	 *            variant (letters and digits); case is normalised as in Java locales
	 * @return the locale
	 * @throws IllegalArgumentException if the code is not of this form
	 */
	public static MiniLocale fromLocaleCode(final String localeCode) throws IllegalArgumentException {
		if(localeCode == null) {
			throw new IllegalArgumentException("Locale code is null");
		}
		// Limit -1 keeps trailing empty parts, so "de_" fails as a bad country instead of passing
		// as "de"; "" fails as a language.
		final String[] parts = localeCode.split("_", -1);
		if(parts.length > 3 || !isLanguage(parts[0]) || parts.length > 1 && !isCountry(parts[1])
		        || parts.length > 2 && !isAlphaNum(parts[2])) {
			throw new IllegalArgumentException("Not a locale code: '" + localeCode + "'");
		}
		// Language lower-cased, country upper-cased, variant kept as given: "DE_de" becomes
		// "de_DE".
		return new MiniLocale(parts[0].toLowerCase(), parts.length > 1 ? parts[1].toUpperCase() : "",
		        parts.length > 2 ? parts[2] : "");
	}
	
	private static boolean isLanguage(final String s) {
		return (s.length() == 2 || s.length() == 3) && isOnly(s, true, false);
	}
	
	private static boolean isCountry(final String s) {
		// Two letters, or three digits such as "419"; three letters are rejected.
		return s.length() == 2 && isOnly(s, true, false) || s.length() == 3 && isOnly(s, false, true);
	}
	
	private static boolean isAlphaNum(final String s) {
		return s.length() > 0 && isOnly(s, true, true);
	}
	
	private static boolean isOnly(final String s, final boolean letters, final boolean digits) {
		for(int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			// ASCII letters only; other Unicode letters are rejected.
			final boolean letter = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
			if(!(letters && letter || digits && c >= '0' && c <= '9')) {
				return false;
			}
		}
		return true;
	}
	
	private final String language;
	private final String country;
	private final String variant;
	
	private MiniLocale(final String language, final String country, final String variant) {
		this.language = language;
		this.country = country;
		this.variant = variant;
	}
	
	public String getLanguage() {
		return this.language;
	}
	
	/** @return the country code or "" */
	public String getCountry() {
		return this.country;
	}
	
	/** @return the variant or "" */
	public String getVariant() {
		return this.variant;
	}
	
	/**
	 * @return the locale code, e.g. 'de_DE', as parsed by {@link #fromLocaleCode(String)}; used in
	 *         resource names
	 */
	@Override
	public String toString() {
		// Reverses fromLocaleCode: "de_DE_x" prints back as "de_DE_x"; empty parts add no
		// underscore.
		return this.language + (this.country.length() > 0 ? "_" + this.country : "")
		        + (this.variant.length() > 0 ? "_" + this.variant : "");
	}
	
}
