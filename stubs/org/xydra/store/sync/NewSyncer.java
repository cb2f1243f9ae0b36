/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.change.impl.memory.RevisionConstants;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XRevWritableObject;
import org.xydra.base.rmof.impl.XExistsRevWritableModel;
import org.xydra.core.XCopyUtils;
import org.xydra.core.model.impl.memory.IMemoryModel;
import org.xydra.core.model.impl.memory.Root;
import org.xydra.core.model.impl.memory.sync.ISyncLogEntry;
import org.xydra.store.BatchedResult;
import org.xydra.store.Callback;
import org.xydra.store.XydraStore;

/**
 * Synchronises a local model with a {@link XydraStore}: sends the commands recorded in the sync log
 * since the last synchronised revision, then replaces the local state by the server's snapshot
 * (the server wins; listeners of the model are not told about the replaced contents). The
 * synchronised revision is tracked here. GWT-translatable.
 */
public class NewSyncer {

	private final XydraStore store;

	private final IMemoryModel model;

	private final XExistsRevWritableModel state;

	private final Root root;

	private final XId actorId;

	private final String passwordHash;

	private long syncRevision;

	public NewSyncer(final XydraStore store, final IMemoryModel model, final XExistsRevWritableModel state,
			final Root root, final XId actorId, final String passwordHash, final long syncRevision) {
		this.store = store;
		this.model = model;
		this.state = state;
		this.root = root;
		this.actorId = actorId;
		this.passwordHash = passwordHash;
		this.syncRevision = syncRevision;
	}

	/** Starts one synchronisation; the callback tells its outcome. */
	public void startSync(final XSynchronizationCallback callback) {
		final List<XCommand> commands = new ArrayList<XCommand>();
		final Iterator<ISyncLogEntry> it = this.root.getSyncLog().getSyncLogState()
				.getSyncLogEntriesSince(this.syncRevision + 1);
		while (it.hasNext()) {
			final XCommand command = it.next().getCommand();
			if (command != null) {
				commands.add(command);
			}
		}
		if (commands.isEmpty()) {
			fetch(callback, null);
			return;
		}
		this.store.executeCommands(this.actorId, this.passwordHash, commands,
				new Callback<List<BatchedResult<Long>>>() {
					@Override
					public void onSuccess(final List<BatchedResult<Long>> results) {
						Throwable commandError = null;
						for (int i = 0; i < results.size() && commandError == null; i++) {
							final BatchedResult<Long> r = results.get(i);
							if (r.getException() != null) {
								commandError = r.getException();
							} else if (r.getResult() == RevisionConstants.COMMAND_FAILED) {
								commandError = new IllegalStateException("Server rejected " + commands.get(i));
							}
						}
						fetch(callback, commandError);
					}

					@Override
					public void onFailure(final Throwable exception) {
						callback.onRequestError(exception);
					}
				});
	}

	private void fetch(final XSynchronizationCallback callback, final Throwable commandError) {
		this.store.getModelSnapshots(this.actorId, this.passwordHash, Collections.singletonList(this.model.getAddress()),
				new Callback<List<BatchedResult<XReadableModel>>>() {
					@Override
					public void onSuccess(final List<BatchedResult<XReadableModel>> results) {
						final BatchedResult<XReadableModel> r = results.get(0);
						if (r.getException() != null) {
							callback.onEventsError(r.getException());
						} else if (r.getResult() == null) {
							callback.onEventsError(new IllegalStateException("No model " + NewSyncer.this.model.getAddress()
									+ " on the server"));
						} else {
							takeOver(r.getResult());
							if (commandError != null) {
								callback.onCommandErrror(commandError);
							} else {
								callback.onSuccess();
							}
						}
					}

					@Override
					public void onFailure(final Throwable exception) {
						callback.onEventsError(exception);
					}
				});
	}

	/** Makes the local state equal to the snapshot, revisions included. */
	private void takeOver(final XReadableModel snapshot) {
		for (final XId objectId : new ArrayList<XId>(toList(this.state))) {
			if (!snapshot.hasObject(objectId)) {
				this.state.removeObject(objectId);
			}
		}
		for (final XId objectId : snapshot) {
			final XReadableObject so = snapshot.getObject(objectId);
			final XRevWritableObject to = this.state.createObject(objectId);
			for (final XId fieldId : toList(to)) {
				if (!so.hasField(fieldId)) {
					to.removeField(fieldId);
				}
			}
			XCopyUtils.copyData(so, to);
			to.setRevisionNumber(so.getRevisionNumber());
		}
		this.state.setRevisionNumber(snapshot.getRevisionNumber());
		this.syncRevision = snapshot.getRevisionNumber();
		this.model.setSynchronizedRevision(this.syncRevision);
	}

	private static List<XId> toList(final Iterable<XId> ids) {
		final List<XId> list = new ArrayList<XId>();
		for (final XId id : ids) {
			list.add(id);
		}
		return list;
	}

}
