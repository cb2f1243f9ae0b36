package de.dalsano.dwzmodel.io.util;

import de.dalsano.mybase.model.api.IMyBase;

import org.xydra.base.rmof.impl.XExistsRevWritableModel;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.MemoryModel;
import org.xydra.core.model.impl.memory.sync.ISyncLog;
import org.xydra.core.model.impl.memory.sync.XSyncLogState;

public class XydraHacks {

	/**
	 * @param myBase
	 * @return the sync log state of the underlying {@link MemoryModel}
	 */
	public static XSyncLogState getSyncLogState_fromMyBase(IMyBase myBase) {
		// Assumes the base holds a MemoryModel; any other XModel makes the cast throw
		// ClassCastException.
		XModel xmodel = myBase.getXModel();
		MemoryModel mm = (MemoryModel) xmodel;
		ISyncLog syncLog = mm.getRoot().getSyncLog();
		XSyncLogState syncLogState = syncLog.getSyncLogState();
		assert syncLogState != null;
		return syncLogState;
	}

	/**
	 * @param model
	 * @return the inner {@link XExistsRevWritableModel} from
	 *         {@link MemoryModel#getState()}
	 */
	public static XExistsRevWritableModel getXExistsRevWritableModel_fromXModel(XModel model) {
		// Fails with ClassCastException unless the model is a MemoryModel.
		MemoryModel mm = (MemoryModel) model;
		return mm.getState();
	}
}
