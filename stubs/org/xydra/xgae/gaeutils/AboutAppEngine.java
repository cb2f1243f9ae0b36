/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae.gaeutils;

import com.google.appengine.api.utils.SystemProperty;

/**
 * Where the code runs, read from the App Engine system properties.
 */
public class AboutAppEngine {

	/** @return true on App Engine in production (not the development server, not a plain JVM) */
	public static boolean inProduction() {
		return SystemProperty.environment.value() == SystemProperty.Environment.Value.Production;
	}

	/** @return true in a plain JVM, i.e. neither on App Engine nor in its development server */
	public static boolean notOnAppengine() {
		return SystemProperty.environment.value() == null;
	}

	/** @return the application id, null outside App Engine */
	public static String getApplicationId() {
		return SystemProperty.applicationId.get();
	}

}
