/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory.sync;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.base.change.XEvent;

/**
 * The change log view of an {@link XSyncLogState}. GWT-translatable.
 */
public class MemorySyncLog implements ISyncLog, Serializable {

	private static final long serialVersionUID = 1L;

	private final XSyncLogState state;

	public MemorySyncLog(final XSyncLogState state) {
		this.state = state;
	}

	@Override
	public XSyncLogState getSyncLogState() {
		return this.state;
	}

	@Override
	public Iterator<XEvent> getEventsBetween(final long beginRevision, final long endRevision) {
		final Iterator<ISyncLogEntry> it = this.state.getSyncLogEntriesBetween(beginRevision, endRevision);
		return new Iterator<XEvent>() {

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public XEvent next() {
				return it.next().getEvent();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public XEvent getEventAt(final long revisionNumber) {
		return this.state.getEvent(revisionNumber);
	}

	@Override
	public long getCurrentRevisionNumber() {
		return this.state.getCurrentRevisionNumber();
	}

}
