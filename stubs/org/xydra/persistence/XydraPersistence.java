/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.persistence;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.rmof.XReadableModel;

/**
 * The storage of one xydra repository. Web apps find the instance in the servlet context attribute
 * "org.xydra.persistence"; stores (DelegatingStore) delegate to it. It checks no access rights.
 */
public interface XydraPersistence {

	/** @return a snapshot of the model at that address (with revisions), or null if it does not exist */
	XReadableModel getModelSnapshot(XAddress modelAddress);

	/**
	 * Executes one command (atomic or transaction) on a model of this repository; a model that does
	 * not exist yet is created (empty) first.
	 * 
	 * @return the new model revision, or RevisionConstants.COMMAND_FAILED / NOTHING_CHANGED
	 */
	long executeCommand(XId actorId, XCommand command);

}
