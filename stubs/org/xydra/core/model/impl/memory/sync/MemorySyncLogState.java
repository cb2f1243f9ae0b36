/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory.sync;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

import org.xydra.base.XAddress;
import org.xydra.base.change.XEvent;

/**
 * {@link XSyncLogState} in a sorted map by revision. GWT-translatable.
 */
public class MemorySyncLogState implements XSyncLogState {

	private static final long serialVersionUID = 1L;

	private final XAddress baseAddress;

	private final long baseRevision;

	private final TreeMap<Long, ISyncLogEntry> entries = new TreeMap<Long, ISyncLogEntry>();

	/** An empty log of the model at that address, based on revision 0 */
	public MemorySyncLogState(final XAddress baseAddress) {
		this(baseAddress, 0);
	}

	/** An empty log of the model at that address, whose changes start after baseRevision */
	public MemorySyncLogState(final XAddress baseAddress, final long baseRevision) {
		this.baseAddress = baseAddress;
		this.baseRevision = baseRevision;
	}

	@Override
	public XAddress getBaseAddress() {
		return this.baseAddress;
	}

	@Override
	public long getCurrentRevisionNumber() {
		return this.entries.isEmpty() ? this.baseRevision : this.entries.lastKey();
	}

	@Override
	public void appendEvent(final XEvent event) {
		appendSyncLogEntry(new MemorySyncLogEntry(null, event));
	}

	@Override
	public void appendSyncLogEntry(final ISyncLogEntry entry) {
		this.entries.put(entry.getEvent().getRevisionNumber(), entry);
	}

	@Override
	public XEvent getEvent(final long revisionNumber) {
		final ISyncLogEntry entry = this.entries.get(revisionNumber);
		return entry == null ? null : entry.getEvent();
	}

	@Override
	public XEvent getLastEvent() {
		return this.entries.isEmpty() ? null : this.entries.get(this.entries.lastKey()).getEvent();
	}

	@Override
	public Iterator<ISyncLogEntry> getSyncLogEntriesBetween(final long beginRevision, final long endRevision) {
		if (beginRevision >= endRevision) {
			return Collections.<ISyncLogEntry> emptyList().iterator();
		}
		return this.entries.subMap(beginRevision, endRevision).values().iterator();
	}

	@Override
	public Iterator<ISyncLogEntry> getSyncLogEntriesSince(final long beginRevision) {
		return this.entries.tailMap(beginRevision).values().iterator();
	}

	@Override
	public String toString() {
		return "sync log of " + this.baseAddress + " at rev " + getCurrentRevisionNumber() + ": "
				+ this.entries.size() + " entries";
	}

}
