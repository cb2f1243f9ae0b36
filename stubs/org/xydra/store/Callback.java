/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store;

/**
 * The answer of an asynchronous {@link XydraStore} call: exactly one of the methods is called once.
 * GWT-translatable.
 */
public interface Callback<T> {

	void onSuccess(T result);

	/** The request as a whole failed (not authenticated, not sent, ...). */
	void onFailure(Throwable exception);

}
