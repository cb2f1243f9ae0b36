/*
 * Registers each REST resource with Restless, reading the allowAll init parameter once and passing
 * it to each resource's restless method.
 */
package com.rentevio.gaeserver.rest;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.Restless;
import org.xydra.sharedutils.XyAssert;

/**
 * Registers the REST resources of the server with Restless.
 */
public class SonicGaeApp {
	
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(SonicGaeApp.class);
	
	public static final String PUBLIC_PARAM = "com.rentevio.gaeserver.rest.allowAll";
	
	public static void restless(Restless restless, String prefix) {
		// activate assert but not the log
		
		XyAssert.enable();
		
		// unless allowAll is true, access is admin-only
		String s = restless.getInitParameter(PUBLIC_PARAM);
		boolean allowAll = false;
		try {
			// parseBoolean gives true only for 'true' in any letter case and gives false for null
			// or any other text, so a missing parameter leaves every route admin-only. Any
			// exception thrown while registering is turned into an IllegalArgumentException with
			// the configuration message.
			allowAll = Boolean.parseBoolean(s);
			
			SendResource.restless(restless, allowAll);
			QueryResource.restless(restless, allowAll);
			TimeResource.restless(restless, allowAll);
			MetadataResource.restless(restless, allowAll);
			ClockResource.restless(restless, allowAll);
			return;
		} catch(Exception e) {
			throw new IllegalArgumentException(
			        "web.xml must set init param '"
			                + PUBLIC_PARAM
			                + "' to true or false. If not true, access is restless-admin-only.");
		}
		
	}
}
