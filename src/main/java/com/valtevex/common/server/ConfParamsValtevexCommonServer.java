/*
 * Declares configuration keys as string constants, each annotated with its type and documentation,
 * and writes defaults and explicit values for them into an IConfig. configureDefaults only adds
 * defaults for the app version, the analytics domain and server-side logging. configureExplicit
 * overwrites several keys with fixed values and then derives the static path prefixes from the GWT
 * module names it has just set. configure runs configureDefaults, then adds a Personalisation
 * default for the current Europe/Berlin offset and registers an IBiLogger instance and resolver.
 */
package com.valtevex.common.server;

import com.valtevex.common.server.services.bilog.IBiLogger;
import com.valtevex.common.server.services.bilog.RenteVioBiLogger;

import de.dalsano.p13n.shared.MiniLocale;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.conf.IResolver;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.conf.annotations.ConfType;
import org.xydra.conf.annotations.RequireConf;

/**
 * TODO collect common conf parameters here:
 * 
 */
public class ConfParamsValtevexCommonServer implements IConfigProvider {

	@ConfDoc("The default modelId for the user model")
	@ConfType(XId.class)
	public static final String MODEL_ID_USER = "modelIdUser";

	@ConfDoc("Secret salt of the short user ids derived from emails; unset, the built-in one of ViralManager. Ids derived before a change keep the old salt, so set it before the first signup.")
	@ConfType(String.class)
	public static final String shortIdSalt = "shortIdSalt";

	// XXX shouldn't these go into ServerSideLogging.Factory class?
	@ConfType(boolean.class)
	public static final String ServerSideLogging = "log-serverSideLogging";

	/** Server-side logging of exceptions (warn, error) to Google Analytics */
	@ConfDoc("Google Analytics UA code to log warn/error events")
	@ConfType(String.class)
	public static final String ServerSideLogging_GoogleAnalytics_UACode = "log-serverSideLogging_GoogleAnalytics_UACode";
	@ConfType(String.class)
	@ConfDoc("Domain name for Google Analytics for which to log server-side errors/warnings")
	public static final String ServerSideLogging_GoogleAnalytics_DomainName = "log-serverSideLogging_GoogleAnalytics_DomainName";

	@ConfDoc("When to redirect if an error occurs, time in milliseconds")
	@ConfType(long.class)
	public static final String error_redirectMs = "error_redirectMs";

	@ConfDoc("ga tracker id for backend stats")
	@ConfType(String.class)
	public static final String ga_backend_uacode = "ga_backend_uacode";

	@ConfDoc("ga tracker for user behaviour in the BiLogger that gets exported to CXO")
	@ConfType(String.class)
	public static final String ga_userstats_uacode = "ga_userstats_uacode";

	@ConfType(boolean.class)
	@ConfDoc("If true, we run in production and skip a number of slow internal checks, but do run more security things.")
	public static final String IN_PRODUCTION = "inProduction";

	@ConfDoc("TODO @@ document")
	public static final String INSTANCE_CACHE = "instanceCache";

	// Internationalisation & Personalisation yadda yadda

	@ConfType(Personalisation.class)
	@ConfDoc("TODO @@ document")
	public static final String P13N = "p13n";

	@ConfDoc("TODO @@ document")
	public static final String p13nMessagePrefixedUsedOnlyOnServer = "p13nMessagePrefixedUsedOnlyOnServer";

	@ConfType(String.class)
	@ConfDoc("TODO @@ document")
	public static final String pageMessagePackage = "pageMessagePackage";

	@ConfType(boolean.class)
	@ConfDoc("TODO @@ document")
	public static final String RUN_LOCAL = "runLocal";

	@ConfType(String[].class)
	@ConfDoc("TODO @@ document")
	public static final String staticPathPrefixes = "staticPathPrefixes";

	@ConfDoc("Should match the GWT module names as defined in pom.xml")
	@ConfType(String[].class)
	public static final String gwtModuleNames = "gwtModuleNames";

	/**
	 * The offset is taken at the current time from TimeProvider, so it follows daylight saving:
	 * 7200000 ms in summer divides by 3600000 to 2 hours, and 3600000 ms in winter gives 1.
	 * Integer division drops any fraction of an hour.
	 */
	private static final Personalisation createDefaultP13n() {
		// calculate expected Zone/Time offset
		DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
		long offsetMillis = berlin.getOffset(TimeProvider.getCurrentTimeInMillis());
		int offsetHours = (int) (offsetMillis / ((long) 3600000));

		return new Personalisation(MiniLocale.De_DE, offsetHours);
	}

	/**
	 * TODO hack/hello World - object can be specified directly in configuration
	 */
	public void configure(IConfig conf) {
		configureDefaults(conf);
		conf.setDefault(P13N, createDefaultP13n(), true);
		conf.setDefault(IN_PRODUCTION, true, true);

		// The instance set here and the resolver are separate. The resolver returns a new
		// RenteVioBiLogger on every resolve call.
		conf.setInstance(IBiLogger.class, new RenteVioBiLogger());

		conf.setResolver(IBiLogger.class, new IResolver<IBiLogger>() {

			@Override
			public boolean canResolve() {
				// Always reports true, so the resolver never declines a lookup.
				return true;
			}

			@Override
			public IBiLogger resolve() {
				return new RenteVioBiLogger();
			}
		});

	}

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault("app.version", "2012-02-12", true);
		conf.setDefault("ga.domain_name", "analytics-domain.example", true);

		// Server-side logging is off unless overridden, so the UA code and domain defaults below
		// matter only once it is switched on.
		conf.setDefault(ServerSideLogging, false, true);
		conf.setDefault(ServerSideLogging_GoogleAnalytics_UACode, "UA-00000000-1", true);
		conf.setDefault(ServerSideLogging_GoogleAnalytics_DomainName, "logging-domain.example", true);

	}

	/**
	 * AppBase.configure calls this after configureDefaults and after setting inProduction to true;
	 * the first set below replaces that value with false.
	 */
	@RequireConf(IN_PRODUCTION)
	public void configureExplicit(IConfig conf) {
		conf.set(IN_PRODUCTION, false);

		conf.set(error_redirectMs, 2000L);
		conf.setBoolean(RUN_LOCAL, true);

		// IN_PRODUCTION was set to false above, so the candidate default is 60 * 1000 = 60000 ms
		// rather than 3000; error_redirectMs was already set to 2000 three lines earlier.
		conf.setDefault(error_redirectMs, conf.getBoolean(IN_PRODUCTION) ? 3000L : 60 * 1000L, true);

		conf.set("ga_serversideapp_uacode", "123");
		conf.set("serversidefavr_app_valtevex_com", "example.com");

		conf.setStrings(gwtModuleNames, "browserapp", "gwt");

		conf.set(ga_backend_uacode, "UA-00000000-2");
		conf.set(ga_userstats_uacode, "UA-00000000-3");

		// add all gwtModule names as allowed static paths
		ArrayList<String> staticPathPrefixes0 = new ArrayList<String>();
		staticPathPrefixes0.addAll(Arrays.asList("/s/"));
		// Reads back the module names written by setStrings above, so this must stay after that
		// call.
		Set<String> gwtModuleNames0 = conf.getStringSet(ConfParamsValtevexCommonServer.gwtModuleNames);
		for (String gwtModuleName0 : gwtModuleNames0) {
			// With the modules browserapp and gwt, the list becomes /s/ followed by /browserapp/
			// and /gwt/ in the set's iteration order.
			staticPathPrefixes0.add("/" + gwtModuleName0 + "/");
		}
		conf.setStrings(staticPathPrefixes, staticPathPrefixes0.toArray(new String[0]));

	}
}
