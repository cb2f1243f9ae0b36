/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae.gaeutils;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalMailServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalMemcacheServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.google.apphosting.api.ApiProxy;

/**
 * Lets App Engine service calls work in a plain JVM (local servers, tests): on first use, if no
 * App Engine runtime (or other set-up) has installed the services, starts the local datastore (in
 * memory), memcache and mail services of appengine-testing's {@link LocalServiceTestHelper}, once
 * per JVM; then gives each calling thread that has no App Engine environment one.
 */
public class GaeTestfixer {

	private static LocalServiceTestHelper helper;

	private static ApiProxy.Environment environment;

	/**
	 * On App Engine this does nothing. Elsewhere it sets up the local services (first call) and
	 * attaches an App Engine environment to the current thread.
	 */
	public static synchronized void initialiseHelperAndAttachToCurrentThread() {
		if(helper == null) {
			if(ApiProxy.getDelegate() != null) {
				// App Engine (or someone else) provides the services
				return;
			}
			helper = new LocalServiceTestHelper(new LocalDatastoreServiceTestConfig().setNoStorage(true),
					new LocalMemcacheServiceTestConfig(), new LocalMailServiceTestConfig());
			helper.setUp();
			environment = ApiProxy.getCurrentEnvironment();
		} else if(ApiProxy.getCurrentEnvironment() == null) {
			ApiProxy.setEnvironmentForCurrentThread(environment);
		}
	}

}
