package com.valtevex.common.server.gae;

import com.rentevio.gaeserver.rest.SonicGaeApp;
import com.valtevex.common.server.DynamicContentApp;
import com.valtevex.common.server.rest.DereferrerResource;
import com.valtevex.common.server.rest.Error404Resource;
import com.valtevex.common.server.services.crashreport.ClientErrorResource;
import com.valtevex.common.server.util.ConfParamsDebugMode;

import java.io.IOException;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.restless.IRestlessContext;
import org.xydra.restless.Restless;

/**
 * The Restless app at '/*' of the App Engine web app (src/main/gae/WEB-INF/web.xml): the App Engine
 * config ({@link ConfParamsValtevexServerGae}, and {@link ConfParamsDebugMode} for the admin app's
 * DebugMode), then {@link DynamicContentApp}, the Sonic event server {@link SonicGaeApp}, the
 * client error reports ({@link ClientErrorResource}) and {@link DereferrerResource}; what matches
 * no route gets {@link Error404Resource}.
 */
public class GaeRootApp {

	public static void restless(Restless restless, String prefix) {
		// The config defaults are set before any resource registers. Code that reads conf while
		// registering or handling a request then finds them.
		IConfig conf = Env.get().conf();
		new ConfParamsValtevexServerGae().configureDefaults(conf);
		new ConfParamsDebugMode().configureDefaults(conf);
		DynamicContentApp.restless(restless, prefix);
		SonicGaeApp.restless(restless, prefix);
		ClientErrorResource.restless(restless, prefix);
		DereferrerResource.restless(restless, prefix);
	}

	/**
	 * This is the handler for requests that match no route. It only delegates, so the 404 page is
	 * defined entirely by Error404Resource.
	 */
	public static void error404(IRestlessContext context) throws IOException {
		Error404Resource.error404(context);
	}

}
