package de.dalsano.p13n.shared;

/**
 * Locale helpers usable on client and server.
 */
public class SharedLocaleUtils {
	
	/**
	 * @param s a locale code as given by a user or URL, e.g. 'de', 'de_DE' or 'de-DE'
	 * @return the locale
	 * @throws IllegalArgumentException if s is no locale code
	 */
	public static MiniLocale fromString(final String s) throws IllegalArgumentException {
		// Hyphens become underscores, so 'de-DE' and 'de_DE' give the same locale.
		return MiniLocale.fromLocaleCode(s.replace('-', '_'));
	}
	
}
