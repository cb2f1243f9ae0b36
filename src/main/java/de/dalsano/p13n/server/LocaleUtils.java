package de.dalsano.p13n.server;

import de.dalsano.p13n.shared.MiniLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Server-side locale helpers.
 */
public class LocaleUtils {
	
	/** One language range of an HTTP Accept-Language header with its quality */
	public static class LangDef {
		
		private final String lang;
		private final double q;
		
		LangDef(final String lang, final double q) {
			this.lang = lang;
			this.q = q;
		}
		
		/** @return the language range as sent, e.g. 'en-US', 'de' or '*' */
		public String getLang() {
			return this.lang;
		}
		
	}
	
	/**
	 * @param acceptLanguageHeader e.g. 'de-DE,de;q=0.9,en;q=0.8', may be null
	 * @return the language ranges, most preferred first (equal qualities keep their order); ranges
	 *         with quality 0 (not acceptable) or an unreadable quality are left out
	 */
	public static List<LangDef> parseAcceptLanguageHeader(final String acceptLanguageHeader) {
		final List<LangDef> langDefs = new ArrayList<LangDef>();
		if(acceptLanguageHeader == null) {
			return langDefs;
		}
		// Empty ranges, e.g. from "de,,en", give an empty lang and are dropped below.
		for(final String range : acceptLanguageHeader.split(",")) {
			final String[] parts = range.split(";");
			final String lang = parts[0].trim();
			double q = 1;
			for(int i = 1; i < parts.length; i++) {
				final String param = parts[i].trim();
				if(param.startsWith("q=")) {
					try {
						// With several q parameters the last one wins; an unparsable value becomes
						// 0 and drops the range.
						q = Double.parseDouble(param.substring(2).trim());
					} catch(final NumberFormatException e) {
						q = 0;
					}
				}
			}
			// "NaN" parses but fails q > 0, so such a range is dropped too.
			if(lang.length() > 0 && q > 0) {
				langDefs.add(new LangDef(lang, q));
			}
		}
		// Collections.sort is stable, so equal qualities keep header order:
		// "de-DE,de;q=0.9,en;q=0.8" gives de-DE (1), de (0.9), en (0.8).
		Collections.sort(langDefs, new Comparator<LangDef>() {
			
			@Override
			public int compare(final LangDef a, final LangDef b) {
				return Double.compare(b.q, a.q);
			}
		});
		return langDefs;
	}
	
	/**
	 * @param miniLocale
	 * @return the same locale as Java locale
	 */
	public static Locale toJavaLocale(final MiniLocale miniLocale) {
		// MiniLocale parts are "" when absent, never null.
		return new Locale(miniLocale.getLanguage(), miniLocale.getCountry(), miniLocale.getVariant());
	}
	
}
