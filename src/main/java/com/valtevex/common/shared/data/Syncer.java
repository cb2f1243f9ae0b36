package com.valtevex.common.shared.data;

import org.xydra.base.XAddress;
import org.xydra.core.model.impl.memory.IMemoryModel;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.store.XydraStore;
import org.xydra.store.sync.NewSyncer;
import org.xydra.store.sync.XSynchronizationCallback;

/**
 * Wraps a {@link NewSyncer} for a model and reports the outcome of a sync to a
 * {@link SyncerCallback}.
 * 
 * <ul>
 * <li>On successful sync: the model and whether its synchronized revision
 * changed during the sync</li>
 * <li>On failure: the model address and the reason</li>
 * </ul>
 * 
 * 
 */
public class Syncer {

	public interface SyncerCallback {
		void onFailedSync(XAddress modelAddress, Throwable reason);

		void onSuccessfulSync(IMemoryModel model, boolean hasChanged);

	}

	private static final Logger log = LoggerFactory
			.getLogger(Syncer.class);

	private final IMemoryModel model;

	private final NewSyncer synchronizer;

	public Syncer(IMemoryModel model, XydraStore store) {
		this.model = model;
		// Passes the synchronized revision as read at construction, not at each sync.
		this.synchronizer = new NewSyncer(store, model, model.getState(),
				model.getRoot(), model.getSessionActor(),
				model.getSessionPasswordHash(),
				model.getSynchronizedRevision());
	}

	public void synchronize(final SyncerCallback cb) {
		assert this.model != null;

		this.synchronizer.startSync(new XSynchronizationCallback() {
			// Read when startSync creates the callback, so hasChanged compares against the
			// pre-sync revision.
			long syncRevBeforeSync = Syncer.this.model
					.getSynchronizedRevision();

			private boolean hasChanged() {
				// Any difference counts: for example, 5 before and 7 after gives true.
				return Syncer.this.model.getSynchronizedRevision() != this.syncRevBeforeSync;
			}

			@Override
			public void onCommandErrror(Throwable t) {
				// All three error paths report to cb the same way; only request errors are logged
				// at warn level.
				log.info("SyncCallback command error", t);
				cb.onFailedSync(Syncer.this.model.getAddress(), t);
			}

			@Override
			public void onEventsError(Throwable t) {
				log.info("SyncCallback events error", t);
				cb.onFailedSync(Syncer.this.model.getAddress(), t);
			}

			@Override
			public void onRequestError(Throwable t) {
				log.warn("SyncCallback request error", t);
				cb.onFailedSync(Syncer.this.model.getAddress(), t);
			}

			@Override
			public void onSuccess() {
				log.info("SyncCallback success");
				// hasChanged is evaluated at the moment success is reported.
				cb.onSuccessfulSync(Syncer.this.model, hasChanged());
			}
		});
	}

}
