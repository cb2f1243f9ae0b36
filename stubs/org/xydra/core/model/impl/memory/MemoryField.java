/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XCommandUtils;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XField;

/**
 * A field of a {@link MemoryModel}: reads its state field, sets the value by executing a forced
 * command on the model. Still readable after its removal. Equal to views of the same state.
 * GWT-translatable.
 */
public class MemoryField implements XField {

	private final MemoryModel model;

	private final XAddress address;

	private final XWritableField state;

	MemoryField(final MemoryModel model, final XAddress address, final XWritableField state) {
		this.model = model;
		this.address = address;
		this.state = state;
	}

	@Override
	public XAddress getAddress() {
		return this.address;
	}

	@Override
	public XId getId() {
		return this.address.getField();
	}

	@Override
	public XType getType() {
		return XType.XFIELD;
	}

	@Override
	public XValue getValue() {
		return this.state.getValue();
	}

	@Override
	public boolean isEmpty() {
		return this.state.isEmpty();
	}

	/** @return true if the value changed; false also if the field is no longer in the model */
	@Override
	public boolean setValue(final XValue value) {
		final ChangeType type = value == null ? ChangeType.REMOVE
				: this.state.getValue() == null ? ChangeType.ADD : ChangeType.CHANGE;
		return XCommandUtils.changedSomething(this.model.executeCommand(new MemoryAtomicCommand(type,
				this.address, this.address, value, true)));
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MemoryField && ((MemoryField) obj).state == this.state;
	}

	@Override
	public int hashCode() {
		return this.state.hashCode();
	}

	@Override
	public String toString() {
		return this.state.toString();
	}

}
