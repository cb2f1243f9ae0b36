/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.session;

import java.util.ArrayList;
import java.util.List;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.change.XTransaction;
import org.xydra.base.change.impl.memory.RevisionConstants;

/**
 * A unit of work on a {@link ISessionPersistence} as one actor: models opened with
 * {@link #openModel(XId, boolean)} load objects on demand and record changes, which
 * {@link #close()} writes as one transaction per model. GWT-translatable.
 */
public abstract class ChangeSession {

	protected final ISessionPersistence sessionPersistence;

	/** if true, the models of this session cannot be changed */
	protected final boolean readonly;

	protected final XId actorId;

	private final List<SessionModel> models = new ArrayList<SessionModel>();

	private boolean open = true;

	protected ChangeSession(final ISessionPersistence sessionPersistence, final boolean readonly, final XId actorId) {
		this.sessionPersistence = sessionPersistence;
		this.readonly = readonly;
		this.actorId = actorId;
	}

	/** @throws IllegalStateException if the session has been closed */
	protected void assertIsOpen() {
		if (!this.open) {
			throw new IllegalStateException("Session is closed");
		}
	}

	/**
	 * @param readonly a model of a read-only session is always read-only
	 * @return a new view of the model in the repository of the persistence
	 */
	public SessionModel openModel(final XId modelId, final boolean readonly) {
		assertIsOpen();
		final SessionModel model = new SessionModel(this,
				Base.toAddress(this.sessionPersistence.getRepositoryId(), modelId, null, null), this.readonly || readonly);
		this.models.add(model);
		return model;
	}

	ISessionPersistence getSessionPersistence() {
		return this.sessionPersistence;
	}

	/**
	 * Writes the changes of each model as one transaction, then closes the session.
	 * 
	 * Closing a closed session does nothing.
	 * 
	 * @throws IllegalStateException if a transaction failed; the session is closed nevertheless
	 */
	public void close() {
		this.open = false;
		final List<XId> failed = new ArrayList<XId>();
		for (final SessionModel model : this.models) {
			final XTransaction txn = model.toTransaction();
			if (txn != null && this.sessionPersistence.executeCommand(this.actorId, txn) == RevisionConstants.COMMAND_FAILED) {
				failed.add(model.getId());
			}
		}
		this.models.clear();
		if (!failed.isEmpty()) {
			throw new IllegalStateException("Changes to models " + failed + " failed");
		}
	}

	/** Closes the session and drops the changes made in it; does nothing on a closed session. */
	public void closeAndIgnoreOpenChanges() {
		this.open = false;
		this.models.clear();
	}

}
