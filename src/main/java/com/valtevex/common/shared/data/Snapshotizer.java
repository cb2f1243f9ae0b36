package com.valtevex.common.shared.data;

import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.store.BatchedResult;
import org.xydra.store.Callback;
import org.xydra.store.XydraStore;

/**
 * Fetches snapshots of models from a {@link XydraStore} in one request and reports each model to a
 * {@link SnapshotizerCallback}.
 */
public class Snapshotizer {

	public interface SnapshotizerCallback {

		void onSuccessfulSnapshot(XReadableModel snapshot);

		/** The model could not be fetched or does not exist on the store. */
		void onFailedSnapshot(XAddress modelAddress, Throwable exception);

		/** The request as a whole failed; no model is reported. */
		void onFailedSnapshotizer(Throwable exception);

	}

	private static final Logger log = LoggerFactory.getLogger(Snapshotizer.class);

	private final XydraStore store;

	public Snapshotizer(final XydraStore store) {
		this.store = store;
	}

	/**
	 * Each model is reported once, in the order of modelAddresses, unless the whole request fails.
	 * An empty list reports nothing.
	 */
	public void getModelSnapshots(final XId actorId, final String passwordHash, final SnapshotizerCallback callback,
			final List<XAddress> modelAddresses) {
		this.store.getModelSnapshots(actorId, passwordHash, modelAddresses,
				new Callback<List<BatchedResult<XReadableModel>>>() {

					@Override
					public void onSuccess(final List<BatchedResult<XReadableModel>> results) {
						// Results are taken by index, so the store must return one result per
						// address, in the same order. A shorter list throws
						// IndexOutOfBoundsException here.
						for (int i = 0; i < modelAddresses.size(); i++) {
							final BatchedResult<XReadableModel> result = results.get(i);
							if (result.getException() != null) {
								callback.onFailedSnapshot(modelAddresses.get(i), result.getException());
							} else if (result.getResult() == null) {
								callback.onFailedSnapshot(modelAddresses.get(i),
										new IllegalStateException("Model " + modelAddresses.get(i) + " does not exist"));
							} else {
								callback.onSuccessfulSnapshot(result.getResult());
							}
						}
					}

					@Override
					public void onFailure(final Throwable exception) {
						log.warn("Could not fetch snapshots of " + modelAddresses, exception);
						callback.onFailedSnapshotizer(exception);
					}
				});
	}

}
