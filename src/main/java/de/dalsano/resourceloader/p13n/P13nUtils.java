package de.dalsano.resourceloader.p13n;

import de.dalsano.p13n.server.LocaleUtils;
import de.dalsano.p13n.shared.MiniLocale;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.SharedLocaleUtils;
import de.dalsano.p13n.shared.SharedP13nUtils;
import de.dalsano.resourceloader.p13n.time.TimeZoneUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class P13nUtils extends SharedP13nUtils {

	private static final Logger log = LoggerFactory.getLogger(P13nUtils.class);

	/**
	 * Compute a {@link Personalisation} either from
	 *
	 * <ul>
	 * <li>an explicitly given Locale from the URL params
	 * <li>the stored user p13n
	 * <li>from the HTTP request headers, guessing from language preferences
	 * </ul>
	 *
	 * @param acceptLanguageHeader the HTTP Accept-language: header string
	 * @param ipAddress the client IP
	 * @param preferredLocale P13n or Locale from URL params (URL from Client)
	 * @param storedP13n the stored user p13n, may be null
	 * @param defaulP13n the p13n to use if nothing can be guessed from the headers
	 * @return the computed {@link Personalisation}
	 */
	public static Personalisation computePersonalisation(String acceptLanguageHeader, String ipAddress,
	        String preferredLocale, Personalisation storedP13n, Personalisation defaulP13n) {
		// Priority is: URL parameter first, then the stored p13n, then the Accept-Language header.
		// The timezone is guessed from the locale, never taken from the client.
		if (preferredLocale != null) {
			log.debug("Using p13n from URL param " + preferredLocale);
			MiniLocale locale = SharedLocaleUtils.fromString(preferredLocale);
			return new Personalisation(locale, TimeZoneUtils.guessTimezoneOffset(locale));
		}

		if (storedP13n != null) {
			log.debug("Using stored p13n " + storedP13n);
			return storedP13n;
		}

		Personalisation guessed;
		log.debug("Guessing p13n from HTTP accept headers...");
		List<LocaleUtils.LangDef> langDefs = LocaleUtils.parseAcceptLanguageHeader(acceptLanguageHeader);

		// With no usable header entries, defaulP13n is returned unchanged, including its own
		// offset.
		if (langDefs.isEmpty())
			guessed = defaulP13n;
		else {
			// Only the first entry is used; any further languages are ignored.
			LocaleUtils.LangDef preferred = langDefs.get(0);
			// Turns e.g. "en-US" into "en_US", the form fromLocaleCode is given elsewhere.
			String localeCode = preferred.getLang().replace("-", "_");
			MiniLocale locale;
			try {
				locale = MiniLocale.fromLocaleCode(localeCode);
			} catch (IllegalArgumentException e) {
				// fallback to english
				locale = MiniLocale.ENGLISH;
			}
			guessed = new Personalisation(locale, TimeZoneUtils.guessTimezoneOffset(locale));
		}

		return guessed;

	}

	/**
	 * Create a human readable date, customised to the p13n.
	 *
	 * @param date any time
	 * @param p13n a non-null personalisation to use for display
	 * @param renderDate whether to render the date part
	 * @param renderTime whether to render the time part
	 * @return a personalised date, never null
	 */
	public static String personalise(DateTime date, Personalisation p13n, boolean renderDate, boolean renderTime) {
		Locale javaLocale = toJavaLocale(p13n.getLocale());
		DateFormat df;
		if (renderDate && renderTime) {
			df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, javaLocale);
		} else if (renderDate) {
			df = DateFormat.getDateInstance(DateFormat.FULL, javaLocale);
		} else if (renderTime) {
			df = DateFormat.getTimeInstance(DateFormat.FULL, javaLocale);
		} else {
			// Both flags false is rejected, because no format style covers neither part.
			throw new IllegalArgumentException("At least one of renderDate or renderTime should be true");
		}

		String personalisedDateTime = df.format(date.toDate());
		if (isDebugger(p13n)) {
			// Debug users also see the raw epoch millis, e.g. " (UTC: 0)" for the epoch.
			personalisedDateTime += " (UTC: " + date.getMillis() + ")";
		}
		return personalisedDateTime;
	}

	public static Locale toJavaLocale(MiniLocale miniLocale) {
		// The assert only runs with -ea; a null language is always rejected below.
		assert miniLocale != null;
		String country = miniLocale.getCountry();
		String language = miniLocale.getLanguage();
		String variant = miniLocale.getVariant();
		if (language == null) {
			throw new IllegalArgumentException("language was null");
		}
		if (country == null) {
			return new Locale(language);
		}
		// A variant is only used when a country is present.
		if (variant == null) {
			return new Locale(language, country);
		}
		return new Locale(language, country, variant);
	}

}
