package de.dalsano.p13n.shared;

/**
 * Personalisation helpers usable on client and server.
 */
public class SharedP13nUtils {
	
	/** Locale variant that marks a developer, e.g. locale code 'de_DE_debug' */
	private static final String DEBUG_VARIANT = "debug";
	
	/**
	 * @param p13n
	 * @return true if the locale of p13n has the variant 'debug'; such users see extra technical
	 *         details
	 */
	public static boolean isDebugger(final Personalisation p13n) {
		// Compared ignoring case, so a variant 'DEBUG' or 'Debug' also marks a debugger.
		return p13n.getLocale().getVariant().equalsIgnoreCase(DEBUG_VARIANT);
	}
	
}
