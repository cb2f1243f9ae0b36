/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store;

import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.rmof.XReadableModel;

/**
 * Asynchronous access to a xydra repository for an authenticated actor; each call answers through
 * its {@link Callback}, which fails as a whole if the actor is not authenticated. GWT-translatable.
 */
public interface XydraStore {

	/**
	 * @param callback gets one result per address, in order; the result is null if the model does
	 *            not exist
	 */
	void getModelSnapshots(XId actorId, String passwordHash, List<XAddress> modelAddresses,
			Callback<List<BatchedResult<XReadableModel>>> callback);

	/**
	 * @param callback gets one result per command, in order: the new model revision or
	 *            RevisionConstants.COMMAND_FAILED / NOTHING_CHANGED
	 */
	void executeCommands(XId actorId, String passwordHash, List<XCommand> commands,
			Callback<List<BatchedResult<Long>>> callback);

}
