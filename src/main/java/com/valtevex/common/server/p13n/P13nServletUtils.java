package com.valtevex.common.server.p13n;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.resourceloader.p13n.P13nUtils;

import javax.servlet.http.HttpServletRequest;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Import static methods from {@link P13nUtils} and add methods
 * taking {@link HttpServletRequest} arguments.
 * 
 */
public class P13nServletUtils extends P13nUtils {
	
	public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
	
	/**
	 * @param req {@link HttpServletRequest}
	 * @param locale param, may be null
	 * @param storedP13n personalisation stored by back-end, may be null
	 * @param defaultP13n default, non-null
	 * @return the computed personalisation
	 */
	public static Personalisation computePersonalisation(final HttpServletRequest req, final String locale,
	        final Personalisation storedP13n, final Personalisation defaultP13n) {
		String acceptLanguageHeader = req.getHeader(HEADER_ACCEPT_LANGUAGE);
		String ipAddress = req.getRemoteAddr();
		Personalisation p13n = computePersonalisation(acceptLanguageHeader, ipAddress, locale, storedP13n, defaultP13n);
		log.debug("Request URI: " + req.getRequestURI() + ", Locale param: " + locale + ", Existing p13n: " + storedP13n);
		log.info("Personalisation computed: " + p13n);
		return p13n;
	}
	
	private static final Logger log = LoggerFactory.getLogger(P13nServletUtils.class);
}
