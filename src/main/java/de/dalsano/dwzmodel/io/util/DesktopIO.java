/*
 * Turns stored Xydra state into a live XModel for the fixed local actor id with the literal hash
 * "localhost". The model is either built directly over a state, with or without a sync log, or
 * produced by copying a revisioned model with XCopyUtils.
 */
package de.dalsano.dwzmodel.io.util;

import de.dalsano.itemset.ConfParamsItemSet;

import org.xydra.base.XId;
import org.xydra.base.rmof.XRevWritableModel;
import org.xydra.base.rmof.impl.XExistsRevWritableModel;
import org.xydra.core.XCopyUtils;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.MemoryModel;
import org.xydra.core.model.impl.memory.sync.XSyncLogState;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class DesktopIO {

	private static final Logger log = LoggerFactory.getLogger(DesktopIO.class);

	/**
	 * @param state may not be null
	 * @param log may be null
	 * @return a model
	 */
	public static XModel convertToModel(XExistsRevWritableModel state, XSyncLogState log) {
		XId actorId = ConfParamsItemSet._ACTOR_LOCALHOST;
		String passwordHash = "localhost";
		// Without a sync log the model is built from the state alone.
		if (log == null)
			return new MemoryModel(actorId, passwordHash, state);
		// The state and the log have to be at the same revision. This check only runs when
		// assertions are enabled.
		assert state.getRevisionNumber() == log.getCurrentRevisionNumber();
		return new MemoryModel(actorId, passwordHash, state, log);
	}

	public static XModel convertToModel(XRevWritableModel modelState) {
		XId actorId = ConfParamsItemSet._ACTOR_LOCALHOST;
		String passwordHash = "localhost";
		log.info("Copy XRevWritableModel[rev-" + modelState.getRevisionNumber() + "] to XModel");
		return XCopyUtils.copyModel(actorId, passwordHash, modelState);
	}
}
