/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.session;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.rmof.XReadableObject;

/**
 * Where a {@link ChangeSession} reads objects from and writes its changes to. GWT-translatable.
 */
public interface ISessionPersistence {

	/** @return the repository that holds the models of the sessions */
	XId getRepositoryId();

	/** @return a snapshot of the object at that address, or null if it does not exist */
	XReadableObject getObjectSnapshot(XAddress objectAddress);

	/**
	 * @return the new revision, or RevisionConstants.COMMAND_FAILED / NOTHING_CHANGED
	 */
	long executeCommand(XId actorId, XCommand command);

}
