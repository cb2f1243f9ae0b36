/*
 * Stand-in for the xydra browser client of a store server, written from this project's callers.
 * The store server's REST protocol is not part of this tree, so this client cannot reach one: every
 * call fails through its callback. GWT-translatable.
 */
package org.xydra.gwt.store;

import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.core.serialize.json.JsonParser;
import org.xydra.core.serialize.json.JsonSerializer;
import org.xydra.store.BatchedResult;
import org.xydra.store.Callback;
import org.xydra.store.XydraStore;

public class GwtXydraStoreRestClient implements XydraStore {

	private final String restApiLocation;

	public GwtXydraStoreRestClient(final String restApiLocation, final JsonSerializer serializer,
			final JsonParser parser) {
		this.restApiLocation = restApiLocation;
	}

	private UnsupportedOperationException noServer() {
		return new UnsupportedOperationException("No xydra store server protocol in this build for "
				+ this.restApiLocation);
	}

	@Override
	public void getModelSnapshots(final XId actorId, final String passwordHash,
			final List<XAddress> modelAddresses, final Callback<List<BatchedResult<XReadableModel>>> callback) {
		callback.onFailure(noServer());
	}

	@Override
	public void executeCommands(final XId actorId, final String passwordHash, final List<XCommand> commands,
			final Callback<List<BatchedResult<Long>>> callback) {
		callback.onFailure(noServer());
	}

}
