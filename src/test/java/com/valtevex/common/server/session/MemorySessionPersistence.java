/*
 * Keeps the models of one repository in memory, in a map from model id to MemoryModel. Snapshot
 * reads look a model up without creating it and give null when it is absent. executeCommand
 * creates the target model on first use, for the acting actor, over an empty SimpleModel at
 * revision 0, and then runs the command on it. A model's snapshot therefore stays null until a
 * command has been executed against it.
 */
package com.valtevex.common.server.session;

import java.util.HashMap;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.model.impl.memory.MemoryModel;
import org.xydra.persistence.XydraPersistence;
import org.xydra.store.session.ISessionPersistence;

/** Test helper: one repository of models in memory, for sessions and stores. */
public class MemorySessionPersistence implements ISessionPersistence, XydraPersistence {

	private final XId repoId;

	/**
	 * Entries appear only through executeCommand; the snapshot reads never add one.
	 */
	private final Map<XId, MemoryModel> models = new HashMap<XId, MemoryModel>();

	public MemorySessionPersistence(final XId repoId) {
		this.repoId = repoId;
	}

	/**
	 * With create false an unknown id gives null; with create true a model addressed as
	 * repoId/modelId is stored, so later calls get that same instance.
	 */
	private MemoryModel model(final XId modelId, final XId actorId, final boolean create) {
		MemoryModel model = this.models.get(modelId);
		if (model == null && create) {
			model = new MemoryModel(actorId, null, new SimpleModel(Base.toAddress(this.repoId, modelId, null, null), 0));
			this.models.put(modelId, model);
		}
		return model;
	}

	@Override
	public XId getRepositoryId() {
		return this.repoId;
	}

	@Override
	public XReadableObject getObjectSnapshot(final XAddress objectAddress) {
		final MemoryModel model = model(objectAddress.getModel(), null, false);
		// An unknown model gives null here instead of an exception.
		return model == null ? null : model.getState().getObject(objectAddress.getObject());
	}

	@Override
	public XReadableModel getModelSnapshot(final XAddress modelAddress) {
		final MemoryModel model = model(modelAddress.getModel(), null, false);
		return model == null ? null : model.getState();
	}

	@Override
	public long executeCommand(final XId actorId, final XCommand command) {
		// The first command aimed at any model id brings that model into being; the result is
		// whatever MemoryModel.executeCommand returns.
		return model(command.getTarget().getModel(), actorId, true).executeCommand(command);
	}

}
