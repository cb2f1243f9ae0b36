/*
 * Registers prefix/safejump, which redirects the browser to the URL given in the target parameter.
 * It answers 400 when the parameter is missing or cannot be parsed as a URL.
 */
package com.valtevex.common.server.rest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessParameter;

public class DereferrerResource {
	
	private static final Logger log = LoggerFactory.getLogger(DereferrerResource.class);
	
	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/safejump", "GET", DereferrerResource.class, "safejump", false,
				new RestlessParameter("target"));
	}
	
	public void safejump(String target, HttpServletResponse res) throws IOException {
		if (target == null) {
			log.warn("No target given");
			res.sendError(400, "No target given.");
			return;
		}
		try {
			// SECURITY redirect only to validated full URLs
			URL url = new URL(target);
			// Only strings that java.net.URL accepts, which need a known protocol such as http:,
			// reach this line. A relative path like '/home' throws MalformedURLException and gets
			// the 400.
			res.sendRedirect(url.toExternalForm());
		} catch (MalformedURLException e) {
			log.warn("Invalid target '" + target + "'");
			res.sendError(400, "Target was an invalid url.");
		}
	}
	
}
