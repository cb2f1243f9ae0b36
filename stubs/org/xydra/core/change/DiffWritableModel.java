/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.change.XTransaction;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.change.impl.memory.MemoryTransaction;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;

/**
 * Records changes to a model without changing it; {@link #toTransaction()} turns them into safe
 * commands.
 */
public class DiffWritableModel {

	private final XWritableModel base;

	/** views of the objects created or changed through this diff */
	private final Map<XId, DiffWritableObject> objects = new LinkedHashMap<XId, DiffWritableObject>();

	public DiffWritableModel(final XWritableModel base) {
		this.base = base;
	}

	/** @return a recording view of the existing object with that id, or of a new one */
	public XWritableObject createObject(final XId objectId) {
		DiffWritableObject o = this.objects.get(objectId);
		if (o == null) {
			o = this.base.hasObject(objectId) ? new DiffWritableObject(this.base.getObject(objectId))
					: new DiffWritableObject(null, Base.resolveObject(this.base.getAddress(), objectId));
			this.objects.put(objectId, o);
		}
		return o;
	}

	/** @return the recorded changes as a transaction on the model, or null if there are none */
	public XTransaction toTransaction() {
		final List<XAtomicCommand> commands = new ArrayList<XAtomicCommand>();
		for (final DiffWritableObject o : this.objects.values()) {
			if (!this.base.hasObject(o.getId())) {
				commands.add(new MemoryAtomicCommand(ChangeType.ADD, this.base.getAddress(), o.getAddress(), null,
						false));
			}
			o.addCommands(commands);
		}
		return commands.isEmpty() ? null : new MemoryTransaction(this.base.getAddress(), commands);
	}

}
