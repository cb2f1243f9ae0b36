package com.valtevex.common.server.gae;

import com.rentevio.gaeserver.rest.SonicGaeApp;
import com.valtevex.common.server.DynamicContentApp;
import com.valtevex.common.server.util.ConfParamsDebugMode;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.restless.Restless;

/**
 * The Restless app at '/*' of the App Engine web app (src/main/gae/WEB-INF/web.xml): the App Engine
 * config ({@link ConfParamsValtevexServerGae}, and {@link ConfParamsDebugMode} for the admin app's
 * DebugMode), then {@link DynamicContentApp} and the Sonic event
 * server {@link SonicGaeApp}.
 */
public class GaeRootApp {

	public static void restless(Restless restless, String prefix) {
		IConfig conf = Env.get().conf();
		new ConfParamsValtevexServerGae().configureDefaults(conf);
		new ConfParamsDebugMode().configureDefaults(conf);
		DynamicContentApp.restless(restless, prefix);
		SonicGaeApp.restless(restless, prefix);
	}

}
