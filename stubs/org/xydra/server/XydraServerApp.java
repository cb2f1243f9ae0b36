/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.server;

/**
 * An application hosted by the xydra server side; the server creates it with its no-argument
 * constructor.
 */
public interface XydraServerApp {

	/** Sets the application up; called once. */
	void init();

}
