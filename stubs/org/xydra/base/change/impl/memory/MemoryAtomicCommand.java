/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

import org.xydra.base.XAddress;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.value.XValue;

/**
 * Immutable atomic command; its kind follows from the target: a model address (add/remove an
 * object), an object address (add/remove a field) or a field address (add/change/remove the
 * value). GWT-translatable.
 */
public class MemoryAtomicCommand implements XAtomicCommand {

	private static final long serialVersionUID = 1L;

	private final ChangeType changeType;

	private final XAddress target;

	private final XAddress changedEntity;

	private final XValue value;

	private final boolean forced;

	/**
	 * @param changedEntity the object or field to add or remove; for field commands the field
	 * @param value the new value of field ADD and CHANGE commands, otherwise null
	 */
	public MemoryAtomicCommand(final ChangeType changeType, final XAddress target, final XAddress changedEntity,
			final XValue value, final boolean forced) {
		this.changeType = changeType;
		this.target = target;
		this.changedEntity = changedEntity;
		this.value = value;
		this.forced = forced;
	}

	@Override
	public ChangeType getChangeType() {
		return this.changeType;
	}

	@Override
	public XAddress getTarget() {
		return this.target;
	}

	@Override
	public XAddress getChangedEntity() {
		return this.changedEntity;
	}

	@Override
	public XValue getValue() {
		return this.value;
	}

	@Override
	public boolean isForced() {
		return this.forced;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof MemoryAtomicCommand)) {
			return false;
		}
		final MemoryAtomicCommand c = (MemoryAtomicCommand) obj;
		return this.changeType == c.changeType && this.target.equals(c.target)
				&& this.changedEntity.equals(c.changedEntity) && MemoryAtomicEvent.same(this.value, c.value)
				&& this.forced == c.forced;
	}

	@Override
	public int hashCode() {
		return this.changedEntity.hashCode() * 31 + this.changeType.hashCode();
	}

	@Override
	public String toString() {
		return (this.forced ? "forced " : "safe ") + this.changeType + " " + this.changedEntity
				+ (this.value == null ? "" : " value=" + this.value);
	}

}
