/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory.sync;

import org.xydra.base.change.XCommand;
import org.xydra.base.change.XEvent;

/**
 * Immutable {@link ISyncLogEntry}. GWT-translatable.
 */
public class MemorySyncLogEntry implements ISyncLogEntry {

	private static final long serialVersionUID = 1L;

	private final XCommand command;

	private final XEvent event;

	/** @param command may be null */
	public MemorySyncLogEntry(final XCommand command, final XEvent event) {
		this.command = command;
		this.event = event;
	}

	@Override
	public XCommand getCommand() {
		return this.command;
	}

	@Override
	public XEvent getEvent() {
		return this.event;
	}

	@Override
	public String toString() {
		return this.event + (this.command == null ? "" : " <- " + this.command);
	}

}
