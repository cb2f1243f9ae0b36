/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.access;

import org.xydra.base.XId;

/**
 * Password hashes of actors and their failed login attempts.
 */
public interface XAuthenticationDatabase {

	/** @return the stored password hash of the actor, or null if none is known */
	String getPasswordHash(XId actorId);

	/** @return the number of failed login attempts of the actor, this one included */
	int incrementFailedLoginAttempts(XId actorId);

}
