/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XModelEvent;

/**
 * An object was added ({@link ChangeType#ADD}) or removed ({@link ChangeType#REMOVE}).
 * GWT-translatable.
 */
public class MemoryModelEvent extends MemoryAtomicEvent implements XModelEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param target the model address
	 * @param changedEntity the object address
	 */
	public MemoryModelEvent(final XId actor, final ChangeType changeType, final XAddress target,
			final XAddress changedEntity, final long revisionNumber, final boolean inTransaction) {
		super(actor, changeType, target, changedEntity, revisionNumber, inTransaction);
	}

}
