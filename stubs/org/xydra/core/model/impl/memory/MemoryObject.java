/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory;

import java.util.Iterator;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XCommandUtils;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.rmof.XRevWritableObject;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XObject;

/**
 * An object of a {@link MemoryModel}: reads its state object, changes it by executing forced
 * commands on the model. Still readable after its removal. Equal to views of the same state.
 * GWT-translatable.
 */
public class MemoryObject implements XObject {

	private final MemoryModel model;

	private final XRevWritableObject state;

	MemoryObject(final MemoryModel model, final XRevWritableObject state) {
		this.model = model;
		this.state = state;
	}

	@Override
	public XAddress getAddress() {
		return this.model.objectAddress(getId());
	}

	@Override
	public XId getId() {
		return this.state.getId();
	}

	@Override
	public XType getType() {
		return XType.XOBJECT;
	}

	@Override
	public long getRevisionNumber() {
		return this.state.getRevisionNumber();
	}

	@Override
	public boolean isEmpty() {
		return this.state.isEmpty();
	}

	@Override
	public Iterator<XId> iterator() {
		return this.state.iterator();
	}

	@Override
	public boolean hasField(final XId fieldId) {
		return this.state.hasField(fieldId);
	}

	@Override
	public MemoryField getField(final XId fieldId) {
		final XWritableField f = this.state.getField(fieldId);
		return f == null ? null : new MemoryField(this.model, this.model.fieldAddress(getId(), fieldId), f);
	}

	@Override
	public XValue getFieldValue(final XId fieldId) {
		final XWritableField f = this.state.getField(fieldId);
		return f == null ? null : f.getValue();
	}

	@Override
	public MemoryField createField(final XId fieldId) {
		if (!hasField(fieldId)) {
			this.model.executeCommand(new MemoryAtomicCommand(ChangeType.ADD, getAddress(),
					this.model.fieldAddress(getId(), fieldId), null, true));
		}
		return getField(fieldId);
	}

	@Override
	public boolean removeField(final XId fieldId) {
		return XCommandUtils.changedSomething(this.model.executeCommand(new MemoryAtomicCommand(ChangeType.REMOVE,
				getAddress(), this.model.fieldAddress(getId(), fieldId), null, true)));
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MemoryObject && ((MemoryObject) obj).state == this.state;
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
