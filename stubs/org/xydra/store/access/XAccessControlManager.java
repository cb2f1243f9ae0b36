/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.access;

import org.xydra.base.XId;

/**
 * Who may use a store: authentication of actors and their rights.
 */
public interface XAccessControlManager {

	/** Prepares the databases; called once before use. */
	void init();

	/** @return true if passwordHash is the right one for the actor */
	boolean isAuthenticated(XId actorId, String passwordHash);

	XAuthenticationDatabase getAuthenticationDatabase();

	XAuthorisationManager getAuthorisationManager();

}
