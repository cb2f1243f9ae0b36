/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory.sync;

import java.io.Serializable;

import org.xydra.base.change.XCommand;
import org.xydra.base.change.XEvent;

/**
 * A logged change: the event and, if recorded, the command that caused it. GWT-translatable.
 */
public interface ISyncLogEntry extends Serializable {

	/** @return the command or null */
	XCommand getCommand();

	XEvent getEvent();

}
