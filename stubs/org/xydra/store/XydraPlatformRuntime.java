/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store;

/**
 * The platform xydra runs on (in memory, App Engine, ...). Registered in the configuration with
 * {@code conf.setClass(XydraPlatformRuntime.class, ...)}; {@link XydraRuntime} calls it around
 * each web request.
 */
public interface XydraPlatformRuntime {

	/** Called on the request's thread before the request is handled. */
	void startRequest();

	/** Called on the request's thread after the request has been handled. */
	void finishRequest();

}
