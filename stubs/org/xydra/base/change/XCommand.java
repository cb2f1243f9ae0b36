/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

import java.io.Serializable;

import org.xydra.base.XAddress;

/**
 * A change to execute on a model; addresses as in {@link XEvent}. A forced command succeeds
 * without change where a safe one fails (adding an existing entity, removing a missing one,
 * adding a value to a field that has one, changing or removing a missing value).
 * GWT-translatable.
 */
public interface XCommand extends Serializable {

	ChangeType getChangeType();

	XAddress getTarget();

	XAddress getChangedEntity();

	boolean isForced();

}
