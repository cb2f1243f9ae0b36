package com.valtevex.common.server;

import static com.valtevex.common.server.ConfParamsValtevexCommonServer.IN_PRODUCTION;
import static com.valtevex.common.server.ConfParamsValtevexCommonServer.RUN_LOCAL;
import static com.valtevex.common.server.ConfParamsValtevexCommonServer.ServerSideLogging;
import static com.valtevex.common.server.ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_DomainName;
import static com.valtevex.common.server.ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_UACode;
import static com.valtevex.common.server.ConfParamsValtevexCommonServer.error_redirectMs;

import com.valtevex.common.server.services.crashreport.SimpleRestlessExceptionHandler;

import de.dalsano.googleanalytics.logsink.GALogListener;

import java.util.Enumeration;

import javax.servlet.ServletConfig;

import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;
import org.xydra.sharedutils.XyAssert;
import org.xydra.store.XydraRuntime;

/**
 * The generic core setup for a fully dynamic content server depending only on
 * {@link AppBase} and {@link Env} for configuration.
 * 
 */
@RequireConf({
// favrapp conf params,
IN_PRODUCTION, ServerSideLogging_GoogleAnalytics_DomainName, ServerSideLogging_GoogleAnalytics_UACode
// TODO summarize (all className.fieldnames) in here automatically
})
public class DynamicContentBase {

	private static final Logger log = LoggerFactory.getLogger(DynamicContentBase.class);

	public static void redirectLoggingToGoogleAnalytics() {
		IConfig conf = Env.get().conf();

		// Both keys are required whenever server-side logging is on, even outside production.
		if (conf.getBoolean(ServerSideLogging)) {

			conf.assertDefined(ServerSideLogging_GoogleAnalytics_UACode);
			conf.assertDefined(ServerSideLogging_GoogleAnalytics_DomainName);

			// Outside production the Google Analytics listener is never added, even with logging
			// enabled.
			if (conf.getBoolean(IN_PRODUCTION)) {
				LoggerFactory.addLogListener(new GALogListener(conf.getString(ServerSideLogging_GoogleAnalytics_UACode), conf
				        .getString(ServerSideLogging_GoogleAnalytics_DomainName)));
			}
		}
	}

	/**
	 * Developers get exceptions for Restless, everyone else gets redirects to
	 * the error documentation pages
	 * 
	 * @param restless
	 */
	public static void turnRestlessErrorsToServletErrors(Restless restless) {
		IConfig conf = Env.get().conf();
		// Redirects are used unless RUN_LOCAL is true. The delay is read as a long and narrowed to
		// int milliseconds.
		restless.addExceptionHandler(new SimpleRestlessExceptionHandler(!conf.getBoolean(RUN_LOCAL), (int) conf
		        .getLong(error_redirectMs), restless));
	}

	/**
	 * Starts a Xydra request whenever a Restless request starts and finishes it
	 * when the Restless request finishes.
	 */
	public static void forwardWebRequestsToXydra(Restless restless) {
		restless.addRequestListener(new Restless.IRequestListener() {

			@Override
			public void onRequestFinished(IRestlessContext context) {
				XydraRuntime.finishRequest();
			}

			@Override
			public void onRequestStarted(IRestlessContext context) {
				// Every request start is paired with finishRequest in onRequestFinished above.
				XydraRuntime.startRequest();

			}

		});
	}

	/**
	 * @param config
	 *            to add configuration params to
	 * @param servletConfig
	 *            comes from web.xml - all its init params are set in the
	 *            config
	 */
	public static void configureFromWebXml(IConfig config, ServletConfig servletConfig) {
		log.info("Configure from web.xml");
		Enumeration<?> en = servletConfig.getInitParameterNames();
		while (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			String value = servletConfig.getInitParameter(name);
			// Init params are stored as strings and applied after AppBase.configure, so a web.xml
			// value replaces a value set in code for the same key.
			config.set(name, value);
		}
	}

	public static void configure(Restless restless) {

		// move all base service functions here
		AppBase.configure();

		XyAssert.enable();

		IConfig config = Env.get().conf();
		configureDefaults(config);

		// This runs last, after the code-based configuration, so web.xml entries are applied on
		// top of it.
		configureFromWebXml(config, restless.getServletConfig());

	}

	private static void configureDefaults(IConfig config) {
		// This is the fallback single prefix /s/, used when staticPathPrefixes has no other value.
		config.setDefault(ConfParamsValtevexCommonServer.staticPathPrefixes, "/s/", true);
	}
}
