/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.value.XValue;

/**
 * A field value was added, changed or removed; target and changed entity are the field address.
 * GWT-translatable.
 */
public class MemoryFieldEvent extends MemoryAtomicEvent implements XFieldEvent {

	private static final long serialVersionUID = 1L;

	private final XValue newValue;

	/** @param newValue null for {@link ChangeType#REMOVE} */
	public MemoryFieldEvent(final XId actor, final ChangeType changeType, final XAddress field,
			final XValue newValue, final long revisionNumber, final boolean inTransaction) {
		super(actor, changeType, field, field, revisionNumber, inTransaction);
		this.newValue = newValue;
	}

	@Override
	public XId getFieldId() {
		return getTarget().getField();
	}

	@Override
	public XValue getNewValue() {
		return this.newValue;
	}

	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj) && same(this.newValue, ((MemoryFieldEvent) obj).newValue);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString() + " value=" + this.newValue;
	}

}
