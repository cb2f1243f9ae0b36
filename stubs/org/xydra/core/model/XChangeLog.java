/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model;

import java.util.Iterator;

import org.xydra.base.change.XEvent;

/**
 * The events of a model, one per revision that changed it (atomic or transaction events).
 * GWT-translatable.
 */
public interface XChangeLog {

	/**
	 * @param beginRevision inclusive
	 * @param endRevision exclusive
	 * @return the logged events in that range, in revision order
	 */
	Iterator<XEvent> getEventsBetween(long beginRevision, long endRevision);

	/** @return the event of that revision or null */
	XEvent getEventAt(long revisionNumber);

	/** @return the revision of the last logged event, or the revision the log started at */
	long getCurrentRevisionNumber();

}
