/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.change.XTransaction;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.change.impl.memory.MemoryTransaction;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XRevWritableObject;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.core.XCopyUtils;
import org.xydra.core.change.DiffWritableModel;

/**
 * A model inside a {@link ChangeSession}: objects are loaded from the persistence on first access
 * (or by {@link #loadObject(XId)}), changes are recorded and only written when the session is
 * closed. Iteration and {@link #isEmpty()} cover the loaded and created objects only.
 * GWT-translatable.
 */
public class SessionModel implements XWritableModel {

	private final ChangeSession session;

	private final boolean readonly;

	/** the loaded objects as they are in the persistence */
	private final SimpleModel loaded;

	/** ids asked from the persistence, found or not */
	private final Set<XId> loadedIds = new HashSet<XId>();

	private final DiffWritableModel diff;

	/** objects that exist in this session (loaded and not removed, or created) */
	private final Set<XId> present = new HashSet<XId>();

	SessionModel(final ChangeSession session, final XAddress address, final boolean readonly) {
		this.session = session;
		this.readonly = readonly;
		this.loaded = new SimpleModel(address);
		this.diff = new DiffWritableModel(this.loaded);
	}

	/** Loads the object from the persistence unless it has been asked for before. */
	public void loadObject(final XId objectId) {
		this.session.assertIsOpen();
		if (!this.loadedIds.add(objectId)) {
			return;
		}
		final XReadableObject snapshot = this.session.getSessionPersistence()
				.getObjectSnapshot(Base.resolveObject(getAddress(), objectId));
		if (snapshot != null) {
			final XRevWritableObject copy = this.loaded.createObject(objectId);
			XCopyUtils.copyData(snapshot, copy);
			copy.setRevisionNumber(snapshot.getRevisionNumber());
			this.present.add(objectId);
		}
	}

	private void assertWritable() {
		if (this.readonly) {
			throw new IllegalStateException("Model " + getAddress() + " is read-only in this session");
		}
	}

	@Override
	public XAddress getAddress() {
		return this.loaded.getAddress();
	}

	@Override
	public XId getId() {
		return this.loaded.getId();
	}

	/** @return the revision of the model when the last loaded object was read, -1 if none */
	@Override
	public long getRevisionNumber() {
		long rev = -1;
		for (final XId id : this.loaded) {
			rev = Math.max(rev, this.loaded.getObject(id).getRevisionNumber());
		}
		return rev;
	}

	@Override
	public boolean hasObject(final XId objectId) {
		loadObject(objectId);
		return this.present.contains(objectId);
	}

	/** @return a view that records changes, or null if the object does not exist */
	@Override
	public XWritableObject getObject(final XId objectId) {
		return hasObject(objectId) ? this.diff.createObject(objectId) : null;
	}

	@Override
	public XWritableObject createObject(final XId objectId) {
		if (!hasObject(objectId)) {
			assertWritable();
			this.present.add(objectId);
		}
		return this.diff.createObject(objectId);
	}

	@Override
	public boolean removeObject(final XId objectId) {
		if (!hasObject(objectId)) {
			return false;
		}
		assertWritable();
		this.present.remove(objectId);
		return true;
	}

	@Override
	public boolean isEmpty() {
		return this.present.isEmpty();
	}

	@Override
	public Iterator<XId> iterator() {
		return new ArrayList<XId>(this.present).iterator();
	}

	/** @return the changes of this session as one transaction, or null if there are none */
	XTransaction toTransaction() {
		final List<XAtomicCommand> commands = new ArrayList<XAtomicCommand>();
		final XTransaction recorded = this.diff.toTransaction();
		if (recorded != null) {
			for (final XAtomicCommand c : recorded) {
				if (this.present.contains(c.getChangedEntity().getObject())) {
					commands.add(c);
				}
			}
		}
		for (final XId id : this.loaded) {
			if (!this.present.contains(id)) {
				commands.add(new MemoryAtomicCommand(ChangeType.REMOVE, getAddress(), Base.resolveObject(getAddress(), id),
						null, false));
			}
		}
		return commands.isEmpty() ? null : new MemoryTransaction(getAddress(), commands);
	}

	@Override
	public String toString() {
		return "SessionModel " + getAddress() + " objects " + this.present;
	}

}
