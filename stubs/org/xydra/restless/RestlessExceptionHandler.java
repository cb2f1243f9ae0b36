/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

/**
 * Handles exceptions thrown by {@link Restless} handlers; registered with
 * {@link Restless#addExceptionHandler(RestlessExceptionHandler)}.
 */
public interface RestlessExceptionHandler {

	/**
	 * @param t thrown by the handler
	 * @param context of the failed request
	 * @return true if the exception is handled; if no handler returns true, Restless rethrows it to
	 *         the servlet container
	 */
	boolean handleException(Throwable t, IRestlessContext context);

}
