/*
 * Wires the common server parts into a Restless app. restless adds web.xml parameters through
 * ConfigurationService, installs an exception handler, sets the Xydra platform runtime, and
 * registers the configuration and system-variable resources. One NanoClock times each step, and
 * the totals are logged. The class requires a configured XydraPlatformRuntime instance, which
 * setupXydra resolves and installs on XydraRuntime.
 */
package com.valtevex.common.server.rest;

import com.valtevex.common.server.admin.ConfigurationService;

import org.xydra.common.NanoClock;
import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.persistence.XydraPersistence;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.restless.RestlessExceptionHandler;
import org.xydra.store.XydraPlatformRuntime;
import org.xydra.store.XydraRuntime;

@RequireConfInstance(XydraPlatformRuntime.class)
public class CommonRestlessApp {

	private static final Logger log = LoggerFactory.getLogger(CommonRestlessApp.class);

	public static void restless(Restless restless, String prefix) {
		NanoClock clock = new NanoClock();
		clock.start();
		
		IConfig conf = Env.get().conf();

		ConfigurationService.addParamsFromWebXml(restless, conf);

		restless.addExceptionHandler(new RestlessExceptionHandler() {
			
			@Override
            public boolean handleException(Throwable t, IRestlessContext context) {
				System.err.println("Restless error");
				throw new RuntimeException("" + context.getRequest(), t);
				
			}
		});
		clock.stop("common-add-execeptionhandler");
		clock.start();
		
		// Installs the platform runtime before the configuration and system-variable resources are
		// registered.
		setupXydra(restless);
		clock.stop("common-setup-xydra");
		clock.start();
		
		ConfigurationService.restless(restless, prefix);
		clock.stop("common-ServerSettings");
		clock.start();
		
		SystemVariables.restless(restless, prefix);
		clock.stop("common-SystemVariables");
		clock.start();
		
		clock.start();
		clock.stop("common-MailTestResource");
		
		log.info("Performance: " + clock.getStats());
		
	}
	
	public static void setupXydra(Restless restless) {
		XydraPlatformRuntime platformRuntime = Env.get().conf().resolve(XydraPlatformRuntime.class);
		XydraRuntime.setPlatformRuntime(platformRuntime);
	}
	
	public static XydraPersistence getXydraPersistence(Restless restless) {
		// The cast throws ClassCastException if the attribute holds some other type.
		return (XydraPersistence) restless.getServletContextAttribute("org.xydra.persistence");
	}
	
}
