/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory.sync;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.base.XAddress;
import org.xydra.base.change.XEvent;

/**
 * The data of a sync log: the entries of a model, by the revision of their events. Its current
 * revision is that of the last entry, or the revision it was based on while empty.
 * GWT-translatable.
 */
public interface XSyncLogState extends Serializable {

	/** @return the address of the model this log belongs to */
	XAddress getBaseAddress();

	long getCurrentRevisionNumber();

	/** Appends (or replaces) the entry of the revision of the event, without command */
	void appendEvent(XEvent event);

	/** Appends (or replaces) the entry of the revision of its event */
	void appendSyncLogEntry(ISyncLogEntry entry);

	/** @return the event of that revision or null */
	XEvent getEvent(long revisionNumber);

	/** @return the event with the highest revision, or null if empty */
	XEvent getLastEvent();

	/**
	 * @param beginRevision inclusive
	 * @param endRevision exclusive
	 * @return the entries in that range, in revision order
	 */
	Iterator<ISyncLogEntry> getSyncLogEntriesBetween(long beginRevision, long endRevision);

	/** @return the entries from that revision (inclusive) on, in revision order */
	Iterator<ISyncLogEntry> getSyncLogEntriesSince(long beginRevision);

}
