/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

/**
 * Called when the {@link Restless} servlet is taken out of service (servlet destroy).
 */
public interface RestlessUnloadHandler {

	void onBeforeUnload();

}
