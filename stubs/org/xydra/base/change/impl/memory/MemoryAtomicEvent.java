/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicEvent;

/**
 * Immutable base of the atomic events; equal when of the same class with equal parts.
 * GWT-translatable.
 */
public abstract class MemoryAtomicEvent implements XAtomicEvent {

	private static final long serialVersionUID = 1L;

	private final XId actor;

	private final ChangeType changeType;

	private final XAddress target;

	private final XAddress changedEntity;

	private final long revisionNumber;

	private final boolean inTransaction;

	protected MemoryAtomicEvent(final XId actor, final ChangeType changeType, final XAddress target,
			final XAddress changedEntity, final long revisionNumber, final boolean inTransaction) {
		this.actor = actor;
		this.changeType = changeType;
		this.target = target;
		this.changedEntity = changedEntity;
		this.revisionNumber = revisionNumber;
		this.inTransaction = inTransaction;
	}

	@Override
	public XId getActor() {
		return this.actor;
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
	public long getRevisionNumber() {
		return this.revisionNumber;
	}

	@Override
	public boolean inTransaction() {
		return this.inTransaction;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final MemoryAtomicEvent e = (MemoryAtomicEvent) obj;
		return same(this.actor, e.actor) && this.changeType == e.changeType && this.target.equals(e.target)
				&& this.changedEntity.equals(e.changedEntity) && this.revisionNumber == e.revisionNumber
				&& this.inTransaction == e.inTransaction;
	}

	static boolean same(final Object a, final Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return this.changedEntity.hashCode() * 31 + (int) this.revisionNumber + this.changeType.hashCode();
	}

	/** @return e.g. "ADD /repo/model/object1/- @5 by actor1" */
	@Override
	public String toString() {
		return this.changeType + " " + this.changedEntity + " @" + this.revisionNumber + " by " + this.actor
				+ (this.inTransaction ? " (in transaction)" : "");
	}

}
