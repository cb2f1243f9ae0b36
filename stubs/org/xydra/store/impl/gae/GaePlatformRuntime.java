/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.impl.gae;

import org.xydra.store.XydraPlatformRuntime;
import org.xydra.xgae.gaeutils.GaeTestfixer;

/**
 * The platform runtime on App Engine: each request's thread gets the App Engine services (in a
 * plain JVM the local ones, see {@link GaeTestfixer}).
 */
public class GaePlatformRuntime implements XydraPlatformRuntime {

	@Override
	public void startRequest() {
		GaeTestfixer.initialiseHelperAndAttachToCurrentThread();
	}

	@Override
	public void finishRequest() {
		// the datastore and memcache keep no per-request state here
	}

}
