/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XTransactionEvent;

/**
 * Immutable list of atomic events (each in transaction) of one revision; its changed entity is
 * its target. GWT-translatable.
 */
public class MemoryTransactionEvent implements XTransactionEvent {

	private static final long serialVersionUID = 1L;

	private final XId actor;

	private final XAddress target;

	private final long revisionNumber;

	private final List<XAtomicEvent> events;

	/**
	 * @param target usually the model address
	 * @param events are copied
	 */
	public MemoryTransactionEvent(final XId actor, final XAddress target, final List<XAtomicEvent> events,
			final long revisionNumber) {
		this.actor = actor;
		this.target = target;
		this.events = new ArrayList<XAtomicEvent>(events);
		this.revisionNumber = revisionNumber;
	}

	@Override
	public XId getActor() {
		return this.actor;
	}

	@Override
	public long getRevisionNumber() {
		return this.revisionNumber;
	}

	@Override
	public ChangeType getChangeType() {
		return ChangeType.TRANSACTION;
	}

	@Override
	public XAddress getTarget() {
		return this.target;
	}

	@Override
	public XAddress getChangedEntity() {
		return this.target;
	}

	@Override
	public boolean inTransaction() {
		return false;
	}

	@Override
	public Iterator<XAtomicEvent> iterator() {
		return Collections.unmodifiableList(this.events).iterator();
	}

	@Override
	public int size() {
		return this.events.size();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof MemoryTransactionEvent)) {
			return false;
		}
		final MemoryTransactionEvent e = (MemoryTransactionEvent) obj;
		return MemoryAtomicEvent.same(this.actor, e.actor) && this.target.equals(e.target)
				&& this.revisionNumber == e.revisionNumber && this.events.equals(e.events);
	}

	@Override
	public int hashCode() {
		return this.target.hashCode() * 31 + (int) this.revisionNumber;
	}

	@Override
	public String toString() {
		return "TRANSACTION " + this.target + " @" + this.revisionNumber + " by " + this.actor + " " + this.events;
	}

}
