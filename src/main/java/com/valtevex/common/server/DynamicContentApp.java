/*
 * Sets up a Restless app in a fixed order: configuration, the exception handler, the optional
 * Google Analytics log sink, Xydra request start and finish hooks, then the cron and _ah
 * resources. One NanoClock times each step, and the collected stats are logged at the end.
 */
package com.valtevex.common.server;

import com.valtevex.common.server.rest.CronResource;
import com.valtevex.common.server.rest.UnderscoreAhResource;

import org.xydra.common.NanoClock;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.Restless;

/**
 * Setup of dynamic content via Restless and Xydra.
 * 
 */
public class DynamicContentApp {

	private static final Logger log = LoggerFactory.getLogger(DynamicContentApp.class);

	public static void restless(Restless restless, String prefix) {

		NanoClock clock = new NanoClock().start();

		try {
			// This must run first, because it loads the configuration that the later steps read,
			// such as RUN_LOCAL, error_redirectMs and the logging keys.
			DynamicContentBase.configure(restless);
			DynamicContentBase.turnRestlessErrorsToServletErrors(restless);
			clock.stopAndStart("turnRestlessErrorsToServletErrors");

			DynamicContentBase.redirectLoggingToGoogleAnalytics();
			clock.stopAndStart("redirectLoggingToGoogleAnalytics");

			DynamicContentBase.forwardWebRequestsToXydra(restless);
			clock.stopAndStart("forwardWebRequestsToXydra");

			restless_setupServices(restless, clock);

			log.info("FavrApp.restless: " + clock.getStats());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Error setting up FavrApp", e);
			throw new RuntimeException("Error setting up FavrApp", e);
		}

	}

	private static void restless_setupServices(Restless restless, NanoClock clock) {

		// Restless/HTTP
		CronResource.restless(restless, "");
		clock.stopAndStart("CronResource");
		UnderscoreAhResource.restless(restless, "");
	}

}
