/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.XAddress;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.change.XTransaction;

/**
 * Immutable list of atomic commands; its changed entity is its target. GWT-translatable.
 */
public class MemoryTransaction implements XTransaction {

	private static final long serialVersionUID = 1L;

	private final XAddress target;

	private final List<XAtomicCommand> commands;

	/**
	 * @param target the model (or object) address
	 * @param commands are copied
	 */
	public MemoryTransaction(final XAddress target, final List<XAtomicCommand> commands) {
		this.target = target;
		this.commands = new ArrayList<XAtomicCommand>(commands);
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

	/** @return false, the commands decide */
	@Override
	public boolean isForced() {
		return false;
	}

	@Override
	public Iterator<XAtomicCommand> iterator() {
		return Collections.unmodifiableList(this.commands).iterator();
	}

	@Override
	public int size() {
		return this.commands.size();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MemoryTransaction && this.target.equals(((MemoryTransaction) obj).target)
				&& this.commands.equals(((MemoryTransaction) obj).commands);
	}

	@Override
	public int hashCode() {
		return this.target.hashCode() * 31 + this.commands.hashCode();
	}

	@Override
	public String toString() {
		return "TRANSACTION " + this.target + " " + this.commands;
	}

}
