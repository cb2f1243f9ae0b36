/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory.sync;

import org.xydra.core.model.XChangeLog;

/**
 * The change log of a live model, backed by an {@link XSyncLogState}. GWT-translatable.
 */
public interface ISyncLog extends XChangeLog {

	/** What a model records of its changes in its sync log */
	enum ChangeRecordMode {
		/** events and the commands that caused them */
		Normal,
		/** events only */
		EventsOnly
	}

	XSyncLogState getSyncLogState();

}
