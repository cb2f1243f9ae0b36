/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.impl.delegate;

import java.util.ArrayList;
import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.persistence.XydraPersistence;
import org.xydra.store.BatchedResult;
import org.xydra.store.Callback;
import org.xydra.store.XydraStore;
import org.xydra.store.access.XAccessControlManager;

/**
 * A {@link XydraStore} on a {@link XydraPersistence}: authenticates the actor with the access
 * control manager, then runs each entry on the persistence. Answers synchronously, i.e. the
 * callback has been called when a method returns.
 */
public class DelegatingStore implements XydraStore {

	private final XydraPersistence persistence;

	private final XAccessControlManager accessControlManager;

	public DelegatingStore(final XydraPersistence persistence, final XAccessControlManager accessControlManager) {
		this.persistence = persistence;
		this.accessControlManager = accessControlManager;
		accessControlManager.init();
	}

	private boolean authenticated(final XId actorId, final String passwordHash, final Callback<?> callback) {
		if (actorId != null && passwordHash != null && this.accessControlManager.isAuthenticated(actorId, passwordHash)) {
			return true;
		}
		callback.onFailure(new SecurityException("Actor '" + actorId + "' is not authenticated"));
		return false;
	}

	@Override
	public void getModelSnapshots(final XId actorId, final String passwordHash, final List<XAddress> modelAddresses,
			final Callback<List<BatchedResult<XReadableModel>>> callback) {
		if (!authenticated(actorId, passwordHash, callback)) {
			return;
		}
		final List<BatchedResult<XReadableModel>> results = new ArrayList<BatchedResult<XReadableModel>>();
		for (final XAddress address : modelAddresses) {
			try {
				results.add(new BatchedResult<XReadableModel>(this.persistence.getModelSnapshot(address)));
			} catch (final RuntimeException e) {
				results.add(new BatchedResult<XReadableModel>(e));
			}
		}
		callback.onSuccess(results);
	}

	@Override
	public void executeCommands(final XId actorId, final String passwordHash, final List<XCommand> commands,
			final Callback<List<BatchedResult<Long>>> callback) {
		if (!authenticated(actorId, passwordHash, callback)) {
			return;
		}
		final List<BatchedResult<Long>> results = new ArrayList<BatchedResult<Long>>();
		for (final XCommand command : commands) {
			try {
				results.add(new BatchedResult<Long>(this.persistence.executeCommand(actorId, command)));
			} catch (final RuntimeException e) {
				results.add(new BatchedResult<Long>(e));
			}
		}
		callback.onSuccess(results);
	}

}
