package com.valtevex.common.server.gae;

import com.valtevex.common.server.LazyDynamicContentApp;
import com.valtevex.common.server.rest.CommonAdminDashboardResource;
import com.valtevex.common.server.rest.CommonRestlessApp;

import org.xydra.restless.Restless;

/**
 * The Restless app at '/admin/*' of the App Engine web app (src/main/gae/WEB-INF/web.xml), where the
 * dashboard's links point: {@link CommonAdminDashboardResource}, {@link CommonRestlessApp} and
 * {@link LazyDynamicContentApp}. Needs the config that {@link GaeRootApp} sets up.
 */
public class GaeAdminApp {

	public static void restless(Restless restless, String prefix) {
		CommonAdminDashboardResource.restless(restless, prefix);
		CommonRestlessApp.restless(restless, prefix);
		LazyDynamicContentApp.restless(restless, prefix);
	}

}
