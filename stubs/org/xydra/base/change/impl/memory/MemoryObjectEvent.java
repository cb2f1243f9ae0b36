/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XObjectEvent;

/**
 * A field was added ({@link ChangeType#ADD}) or removed ({@link ChangeType#REMOVE}).
 * GWT-translatable.
 */
public class MemoryObjectEvent extends MemoryAtomicEvent implements XObjectEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param target the object address
	 * @param changedEntity the field address
	 */
	public MemoryObjectEvent(final XId actor, final ChangeType changeType, final XAddress target,
			final XAddress changedEntity, final long revisionNumber, final boolean inTransaction) {
		super(actor, changeType, target, changedEntity, revisionNumber, inTransaction);
	}

}
