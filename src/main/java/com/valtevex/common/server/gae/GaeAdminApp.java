package com.valtevex.common.server.gae;

import com.valtevex.common.server.LazyDynamicContentApp;
import com.valtevex.common.server.gae.mail.MailTestResource;
import com.valtevex.common.server.gae.rest.GaeSystemVariables;
import com.valtevex.common.server.rest.CommonAdminDashboardResource;
import com.valtevex.common.server.rest.CommonRestlessApp;
import com.valtevex.common.server.rest.ErrorTestResource;

import org.xydra.restless.Restless;

/**
 * The Restless app at '/admin/*' of the App Engine web app (src/main/gae/WEB-INF/web.xml), where the
 * dashboard's links point: {@link CommonAdminDashboardResource}, {@link CommonRestlessApp},
 * {@link LazyDynamicContentApp}, {@link ErrorTestResource}, {@link MailTestResource} and
 * {@link GaeSystemVariables}. Needs the config that {@link GaeRootApp} sets up.
 */
public class GaeAdminApp {

	/**
	 * This only registers routes and passes prefix unchanged to every resource, so all their paths
	 * share it. It sets no config defaults itself; those come from GaeRootApp.restless.
	 */
	public static void restless(Restless restless, String prefix) {
		CommonAdminDashboardResource.restless(restless, prefix);
		CommonRestlessApp.restless(restless, prefix);
		LazyDynamicContentApp.restless(restless, prefix);
		ErrorTestResource.restless(restless, prefix);
		MailTestResource.restless(restless, prefix);
		GaeSystemVariables.restless(restless, prefix);
	}

}
