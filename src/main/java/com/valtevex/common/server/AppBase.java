package com.valtevex.common.server;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Utility methods for use by all main applications.
 * 
 */
public class AppBase {

	private static final Logger log = LoggerFactory.getLogger(AppBase.class);

	/**
	 * Configure with inProduction = true.
	 */
	public static void configure() {
		log.debug("AppBase.configure");

		// Order matters: defaults first, then inProduction true, then configureExplicit, which
		// reads inProduction and then sets it to false.
		IConfig conf = Env.get().conf();
		// first add build-in defaults
		new ConfParamsValtevexCommonServer().configureDefaults(conf);
		// secondly add app-specific defaults
		conf.setBoolean("inProduction", true);
		// third configure specific params including those configured above
		new ConfParamsValtevexCommonServer().configureExplicit(conf);

		log.info("AppBase.configure DONE");
	}

}
