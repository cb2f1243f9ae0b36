/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.change.XTransaction;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.change.impl.memory.MemoryTransaction;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XValue;

/**
 * Records changes to an object without changing it: reads see the base object with the changes,
 * {@link #toTransaction()} turns the changes into safe commands.
 */
public class DiffWritableObject implements XWritableObject {

	/** null for a new object */
	private final XWritableObject base;

	private final XAddress address;

	/** changed fields: whether they exist now */
	private final Map<XId, Boolean> fields = new LinkedHashMap<XId, Boolean>();

	/** values of the changed fields */
	private final Map<XId, XValue> values = new HashMap<XId, XValue>();

	public DiffWritableObject(final XWritableObject base) {
		this(base, base.getAddress());
	}

	/** @param base null for a new object at that address */
	DiffWritableObject(final XWritableObject base, final XAddress address) {
		this.base = base;
		this.address = address;
	}

	@Override
	public XAddress getAddress() {
		return this.address;
	}

	@Override
	public XId getId() {
		return this.address.getObject();
	}

	@Override
	public XType getType() {
		return XType.XOBJECT;
	}

	/** @return the revision of the base object, 0 for a new one */
	@Override
	public long getRevisionNumber() {
		return this.base == null ? 0 : this.base.getRevisionNumber();
	}

	@Override
	public boolean hasField(final XId fieldId) {
		final Boolean b = this.fields.get(fieldId);
		return b != null ? b : this.base != null && this.base.hasField(fieldId);
	}

	private XValue baseValue(final XId fieldId) {
		final XWritableField f = this.base == null ? null : this.base.getField(fieldId);
		return f == null ? null : f.getValue();
	}

	private XValue value(final XId fieldId) {
		return this.values.containsKey(fieldId) ? this.values.get(fieldId) : baseValue(fieldId);
	}

	@Override
	public Iterator<XId> iterator() {
		final Set<XId> ids = new LinkedHashSet<XId>();
		if (this.base != null) {
			for (final XId id : this.base) {
				ids.add(id);
			}
		}
		ids.addAll(this.fields.keySet());
		final List<XId> result = new ArrayList<XId>();
		for (final XId id : ids) {
			if (hasField(id)) {
				result.add(id);
			}
		}
		return result.iterator();
	}

	@Override
	public boolean isEmpty() {
		return !iterator().hasNext();
	}

	@Override
	public XWritableField getField(final XId fieldId) {
		return hasField(fieldId) ? new DiffField(fieldId) : null;
	}

	@Override
	public XWritableField createField(final XId fieldId) {
		if (!hasField(fieldId)) {
			this.fields.put(fieldId, true);
			this.values.put(fieldId, null);
		}
		return new DiffField(fieldId);
	}

	@Override
	public boolean removeField(final XId fieldId) {
		if (!hasField(fieldId)) {
			return false;
		}
		this.fields.put(fieldId, false);
		this.values.put(fieldId, null);
		return true;
	}

	/** Adds the safe commands for the recorded field changes */
	void addCommands(final List<XAtomicCommand> commands) {
		for (final Map.Entry<XId, Boolean> e : this.fields.entrySet()) {
			final XId fieldId = e.getKey();
			final boolean baseHas = this.base != null && this.base.hasField(fieldId);
			final XAddress fa = Base.toAddress(this.address.getRepository(), this.address.getModel(),
					this.address.getObject(), fieldId);
			if (!e.getValue()) {
				if (baseHas) {
					commands.add(new MemoryAtomicCommand(ChangeType.REMOVE, this.address, fa, null, false));
				}
				continue;
			}
			if (!baseHas) {
				commands.add(new MemoryAtomicCommand(ChangeType.ADD, this.address, fa, null, false));
			}
			final XValue old = baseValue(fieldId);
			final XValue v = this.values.get(fieldId);
			if (old == null ? v != null : !old.equals(v)) {
				commands.add(new MemoryAtomicCommand(
						v == null ? ChangeType.REMOVE : old == null ? ChangeType.ADD : ChangeType.CHANGE, fa, fa, v,
						false));
			}
		}
	}

	/** @return the recorded changes as a transaction on the object, or null if there are none */
	public XTransaction toTransaction() {
		final List<XAtomicCommand> commands = new ArrayList<XAtomicCommand>();
		addCommands(commands);
		return commands.isEmpty() ? null : new MemoryTransaction(this.address, commands);
	}

	@Override
	public String toString() {
		return "diff of " + this.address + ": " + this.fields + " " + this.values;
	}

	private class DiffField implements XWritableField {

		private final XId fieldId;

		DiffField(final XId fieldId) {
			this.fieldId = fieldId;
		}

		@Override
		public XAddress getAddress() {
			return Base.toAddress(DiffWritableObject.this.address.getRepository(),
					DiffWritableObject.this.address.getModel(), DiffWritableObject.this.address.getObject(),
					this.fieldId);
		}

		@Override
		public XId getId() {
			return this.fieldId;
		}

		@Override
		public XType getType() {
			return XType.XFIELD;
		}

		@Override
		public XValue getValue() {
			return value(this.fieldId);
		}

		@Override
		public boolean isEmpty() {
			return getValue() == null;
		}

		@Override
		public boolean setValue(final XValue value) {
			final XValue old = getValue();
			DiffWritableObject.this.fields.put(this.fieldId, true);
			DiffWritableObject.this.values.put(this.fieldId, value);
			return old == null ? value != null : !old.equals(value);
		}
	}

}
