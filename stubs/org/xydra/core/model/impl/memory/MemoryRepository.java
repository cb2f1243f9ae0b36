/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory;

import java.util.HashMap;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.model.XRepository;

/**
 * Live models in memory, all acting for one actor.
 */
public class MemoryRepository implements XRepository {

	private final XId actor;

	private final String passwordHash;

	private final XId repositoryId;

	private final Map<XId, MemoryModel> models = new HashMap<XId, MemoryModel>();

	public MemoryRepository(final XId actor, final String passwordHash, final XId repositoryId) {
		this.actor = actor;
		this.passwordHash = passwordHash;
		this.repositoryId = repositoryId;
	}

	/** @return the existing model, or a new empty one in revision 0 with an empty change log */
	@Override
	public MemoryModel createModel(final XId modelId) {
		MemoryModel model = this.models.get(modelId);
		if (model == null) {
			model = new MemoryModel(this.actor, this.passwordHash,
					new SimpleModel(Base.toAddress(this.repositoryId, modelId, null, null), 0));
			this.models.put(modelId, model);
		}
		return model;
	}

}
