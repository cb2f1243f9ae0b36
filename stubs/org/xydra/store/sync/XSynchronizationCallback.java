/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.sync;

/**
 * The outcome of one {@link NewSyncer#startSync(XSynchronizationCallback)}: exactly one method is
 * called. GWT-translatable.
 */
public interface XSynchronizationCallback {

	/** Local changes were sent and the model now has the server's state. */
	void onSuccess();

	/** The store could not be reached or refused the actor; nothing has changed locally. */
	void onRequestError(Throwable t);

	/** The server state could not be fetched; the local changes may have been sent. */
	void onEventsError(Throwable t);

	/**
	 * The server rejected some local changes; the model has the server's state nevertheless, so
	 * these changes are gone.
	 */
	void onCommandErrror(Throwable t);

}
