/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory;

import java.io.Serializable;

import org.xydra.core.model.impl.memory.sync.ISyncLog;

/**
 * Shared state of a live model: its sync log and what it records there. GWT-translatable.
 */
public class Root implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ISyncLog syncLog;

	private ISyncLog.ChangeRecordMode changeRecordMode = ISyncLog.ChangeRecordMode.Normal;

	public Root(final ISyncLog syncLog) {
		this.syncLog = syncLog;
	}

	public ISyncLog getSyncLog() {
		return this.syncLog;
	}

	public ISyncLog.ChangeRecordMode getChangeRecordMode() {
		return this.changeRecordMode;
	}

	public void setChangeRecordMode(final ISyncLog.ChangeRecordMode changeRecordMode) {
		this.changeRecordMode = changeRecordMode;
	}

}
