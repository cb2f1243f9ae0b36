package com.valtevex.common.client.storage;

import com.google.gwt.storage.client.Storage;

import org.xydra.base.XId;
import org.xydra.base.minio.MiniReader;
import org.xydra.base.minio.MiniWriter;
import org.xydra.core.model.impl.memory.IMemoryModel;
import org.xydra.core.serialize.SerializedModel;
import org.xydra.core.serialize.json.JsonOut;
import org.xydra.core.serialize.json.JsonParser;

/**
 * Keeps one xydra model of one actor in the HTML5 localStorage, as JSON (see
 * {@link SerializedModel}) under the key <code>keyPrefix/repoId/actorId</code>. The model content
 * and its revisions are kept, not its change log.
 */
public class MemoryModelStorage {

	private final XId actorId;

	private final String passwordHash;

	private final String key;

	public MemoryModelStorage(final XId actorId, final XId repoId, final String passwordHash, final String keyPrefix) {
		this.actorId = actorId;
		this.passwordHash = passwordHash;
		// The key holds repo and actor, so each actor's model has its own entry; e.g. prefix "p",
		// repo "r", actor "a" give "p/r/a".
		this.key = keyPrefix + "/" + repoId + "/" + actorId;
	}

	/**
	 * @return the stored model, acting for the actor of this storage, or null if none is stored
	 *         or the browser has no localStorage
	 */
	public IMemoryModel get() {
		final Storage storage = Storage.getLocalStorageIfSupported();
		// No storage and no entry both count as nothing stored.
		final String json = storage == null ? null : storage.getItem(this.key);
		if(json == null) {
			return null;
		}
		// Hands the whole stored text over at once; close has nothing to release.
		final MiniReader reader = new MiniReader() {

			@Override
			public String readAll() {
				return json;
			}

			@Override
			public void close() {
			}
		};
		// Built for this storage's actor with its password hash.
		return (IMemoryModel)SerializedModel.toModel(this.actorId, this.passwordHash,
		        new JsonParser().parse(reader));
	}

	/**
	 * Replaces the stored model; does nothing if the browser has no localStorage.
	 */
	public void store(final IMemoryModel model) {
		final Storage storage = Storage.getLocalStorageIfSupported();
		if(storage == null) {
			return;
		}
		// The whole JSON is built in memory first and written with one setItem call.
		final StringBuilder b = new StringBuilder();
		// Only collects text, so flush and close have nothing to do.
		final MiniWriter writer = new MiniWriter() {

			@Override
			public void write(final String s) {
				b.append(s);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		SerializedModel.serialize(model, new JsonOut(writer));
		storage.setItem(this.key, b.toString());
	}

}
