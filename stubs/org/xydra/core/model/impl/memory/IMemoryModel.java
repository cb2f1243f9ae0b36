/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory;

import org.xydra.base.XId;
import org.xydra.base.rmof.impl.XExistsRevWritableModel;
import org.xydra.core.model.XModel;

/**
 * The session and synchronisation view of a {@link MemoryModel}. GWT-translatable.
 */
public interface IMemoryModel extends XModel {

	/** @return the actor of all changes made through this model */
	XId getSessionActor();

	String getSessionPasswordHash();

	/** @return the state this model changes in place */
	XExistsRevWritableModel getState();

	/** @return the revision up to which the state is known to be synchronised with a server */
	long getSynchronizedRevision();

	/** @param synchronizedRevision set by the syncer after a synchronisation */
	void setSynchronizedRevision(long synchronizedRevision);

}
