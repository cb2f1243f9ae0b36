/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

import java.io.Serializable;

import org.xydra.base.XAddress;
import org.xydra.base.XId;

/**
 * A change that happened to a model, in the revision it produced. The target is the entity the
 * command was sent to (model, object or field address), the changed entity is the entity that was
 * added, removed or changed. GWT-translatable.
 */
public interface XEvent extends Serializable {

	/** @return who executed the change */
	XId getActor();

	/** @return the model revision this change produced */
	long getRevisionNumber();

	ChangeType getChangeType();

	XAddress getTarget();

	XAddress getChangedEntity();

	/** @return true if this event is part of an {@link XTransactionEvent} */
	boolean inTransaction();

}
