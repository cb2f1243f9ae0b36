package com.valtevex.common.server.util;

import com.valtevex.common.server.p13n.P13nServletUtils;

import de.dalsano.p13n.shared.Personalisation;

import javax.servlet.http.HttpServletRequest;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.utils.ServletUtils;

public class ServletTools {
	
	private static final Logger log = LoggerFactory.getLogger(ServletTools.class);

	/**
	 * @param req
	 * @param thirdLevel
	 *            instance suffix. used to slice off subdomains
	 * @param domainsDe
	 *            a list of german domains to check for
	 * @param domainsEn
	 *            a list of english domains to check for
	 * @return "www" if we are on localhost, otherwise the client id derived from
	 *         the value passed in [thirdLevel]
	 */
	public static String getClientId(HttpServletRequest req, final String thirdLevel, final String[] domainsDe,
	        final String[] domainsEn) {

		final String host = req.getServerName();
		// Local development hosts always map to "www" without checking the domain lists.
		if (host == null || host.equals("") || host.equals("localhost") || host.equals("127.0.0.1")) {
			return "www";
		}

		String prefix = "";
		boolean languageByDomain = false;
		if (domainsDe != null) {
			for (String domainDe : domainsDe) {
				// There is no break, so if several domains match, the last one in the array
				// decides the prefix.
				if (host.endsWith(domainDe)) {
					prefix = host.substring(0, host.length() - domainDe.length());
					languageByDomain = true;
				}
			}
		}
		// English domains are only checked if no German domain matched.
		if (!languageByDomain) {
			if (domainsEn != null) {
				for (String domainEn : domainsEn) {
					if (host.endsWith(domainEn)) {
						prefix = host.substring(0, host.length() - domainEn.length());
						languageByDomain = true;
					}
				}
			}
		}
		if (!languageByDomain) {
			// A host outside both lists fails loudly rather than falling back to a default client
			// id.
			throw new RuntimeException("We run on an unknown host: '" + host + "'");
		}

		// get length of clientId by exploiting knowledge about the
		// application.

		if (prefix.equals("")) {
			return "www";
		} else if (prefix.equals("www.")) {
			return "www";
		} else {
			assert prefix.length() >= 2;
			// Removes the suffix thirdLevel from the prefix. Example: prefix "acme.app." with
			// thirdLevel ".app." gives "acme".
			int usesLength = thirdLevel.length();
			if (prefix.length() > usesLength) {
				String clientId = prefix.substring(0, prefix.length() - usesLength);
				return clientId;
			} else {
				log.warn("Could not extract clientId from prefix '" + prefix + "', return 'www'");
				return "www";
			}

		}
	}

	public static Personalisation getP13nFromServerName(HttpServletRequest req, String domainDe, String domainEn,
	        Personalisation defaultP13n) {

		// 'locale' overrides all settings
		String localeString = ServletUtils.getRequestparametersAsMap(req).get("locale");
		if (localeString != null) {
			if (localeString.equals("de"))
				return Personalisation.GERMANY;
			if (localeString.equals("en"))
				return Personalisation.EN_US__SAN_FRANCISCO;
			log.warn("Did not understand locale override '" + localeString + "', using default");
			return Personalisation.DEFAULT;
		}

		String serverName = req.getServerName();
		// Throws a NullPointerException when domainDe or domainEn is null.
		if (serverName.endsWith(domainDe)) {
			return Personalisation.GERMANY;
		}
		if (serverName.endsWith(domainEn)) {
			return Personalisation.EN_US__SAN_FRANCISCO;
		}

		log.warn("Servername could not be used for p13n: '" + serverName + "'");
		return defaultP13n;

	}

	/**
	 * @param p13n
	 *            must have a non-<code>null</code> value for locale
	 * @param domainDe
	 * @param domainEn
	 * @param domainDefault
	 * @return server name for given p13n
	 */
	public static String getServerNameFromP13n(Personalisation p13n, String domainDe, String domainEn,
	        String domainDefault) {
		if (p13n == null)
			throw new IllegalArgumentException("p13n is null");
		if (p13n.getLocale() == null || p13n.getLocale().getLanguage() == null)
			throw new IllegalArgumentException("p13n imprecise, found no language " + p13n);
		if (p13n.getLocale().getLanguage().equalsIgnoreCase("de"))
			return domainDe;
		if (p13n.getLocale().getLanguage().equalsIgnoreCase("en"))
			return domainEn;

		log.warn("No special domain for lang '" + p13n.getLocale() + "' using default");
		return domainDefault;
	}

	public static Personalisation getP13nFromRequest(HttpServletRequest req, Personalisation defaultP13n, String domainDe,
	        String domainEn) {

		// 'locale' overrides all settings
		String localeString = ServletUtils.getRequestparametersAsMap(req).get("locale");
		if (localeString != null) {
			if (localeString.equals("de"))
				return Personalisation.GERMANY;
			if (localeString.equals("en"))
				return Personalisation.EN_US__SAN_FRANCISCO;
			log.warn("Did not understand locale override '" + localeString + "', using default");
			return Personalisation.DEFAULT;
		}

		// Server-name detection is used only when the client sends no Accept-Language header; when
		// the header is present, it takes precedence.
		if (req.getHeader("Accept-Language") == null) {
			return getP13nFromServerName(req, domainDe, domainEn, defaultP13n);
		} else {
			return P13nServletUtils.computePersonalisation(req, null, null, defaultP13n);
		}

	}

}
