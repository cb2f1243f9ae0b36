/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.impl.memory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XCommand;
import org.xydra.base.change.XCommandUtils;
import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XModelEvent;
import org.xydra.base.change.XObjectEvent;
import org.xydra.base.change.XTransaction;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.change.impl.memory.MemoryFieldEvent;
import org.xydra.base.change.impl.memory.MemoryModelEvent;
import org.xydra.base.change.impl.memory.MemoryObjectEvent;
import org.xydra.base.change.impl.memory.MemoryTransactionEvent;
import org.xydra.base.change.impl.memory.RevisionConstants;
import org.xydra.base.rmof.XRevWritableObject;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.impl.XExistsRevWritableModel;
import org.xydra.base.value.XValue;
import org.xydra.core.change.XFieldEventListener;
import org.xydra.core.change.XModelEventListener;
import org.xydra.core.change.XObjectEventListener;
import org.xydra.core.change.XTransactionEventListener;
import org.xydra.core.model.XChangeLog;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.sync.ISyncLog;
import org.xydra.core.model.impl.memory.sync.MemorySyncLog;
import org.xydra.core.model.impl.memory.sync.MemorySyncLogEntry;
import org.xydra.core.model.impl.memory.sync.MemorySyncLogState;
import org.xydra.core.model.impl.memory.sync.XSyncLogState;

/**
 * The live {@link XModel}: changes its state in place by executing commands. A command (or
 * transaction) is checked as a whole first; if it changes something, the revision grows by one,
 * the event is appended to the sync log and fired. Removing an object or field that has contents
 * implies removing these first; such a removal, and every transaction, gives one
 * {@link XTransactionEvent}, otherwise one atomic event. The listeners are not serialised.
 * GWT-translatable.
 */
public class MemoryModel implements IMemoryModel, Serializable {

	private static final long serialVersionUID = 1L;

	private final XId actor;

	private final String passwordHash;

	private final XExistsRevWritableModel state;

	private final Root root;

	private long synchronizedRevision;

	private transient Listeners listeners;

	/** With a new, empty sync log based on the revision of the state */
	public MemoryModel(final XId actor, final String passwordHash, final XExistsRevWritableModel state) {
		this(actor, passwordHash, state, new MemorySyncLogState(state.getAddress(), state.getRevisionNumber()));
	}

	/**
	 * @param state is changed in place (see {@link #getState()})
	 * @param syncLogState its current revision should be that of the state; it is used as the
	 *            change log and new events are appended to it
	 */
	public MemoryModel(final XId actor, final String passwordHash, final XExistsRevWritableModel state,
			final XSyncLogState syncLogState) {
		this.actor = actor;
		this.passwordHash = passwordHash;
		this.state = state;
		this.root = new Root(new MemorySyncLog(syncLogState));
		this.synchronizedRevision = state.getRevisionNumber();
	}

	@Override
	public XAddress getAddress() {
		return this.state.getAddress();
	}

	@Override
	public XId getId() {
		return this.state.getId();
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
	public boolean hasObject(final XId objectId) {
		return this.state.hasObject(objectId);
	}

	@Override
	public MemoryObject getObject(final XId objectId) {
		final XRevWritableObject o = this.state.getObject(objectId);
		return o == null ? null : new MemoryObject(this, o);
	}

	@Override
	public MemoryObject createObject(final XId objectId) {
		if (!hasObject(objectId)) {
			executeCommand(new MemoryAtomicCommand(ChangeType.ADD, getAddress(), objectAddress(objectId), null, true));
		}
		return getObject(objectId);
	}

	@Override
	public boolean removeObject(final XId objectId) {
		return XCommandUtils.changedSomething(executeCommand(new MemoryAtomicCommand(ChangeType.REMOVE,
				getAddress(), objectAddress(objectId), null, true)));
	}

	@Override
	public XExistsRevWritableModel getState() {
		return this.state;
	}

	@Override
	public Root getRoot() {
		return this.root;
	}

	@Override
	public XChangeLog getChangeLog() {
		return this.root.getSyncLog();
	}

	@Override
	public XId getSessionActor() {
		return this.actor;
	}

	@Override
	public String getSessionPasswordHash() {
		return this.passwordHash;
	}

	/** @return the revision of the state when this model was created or last synchronised */
	@Override
	public long getSynchronizedRevision() {
		return this.synchronizedRevision;
	}

	@Override
	public void setSynchronizedRevision(final long synchronizedRevision) {
		this.synchronizedRevision = synchronizedRevision;
	}

	XAddress objectAddress(final XId objectId) {
		return Base.resolveObject(getAddress(), objectId);
	}

	XAddress fieldAddress(final XId objectId, final XId fieldId) {
		return Base.toAddress(getAddress().getRepository(), getAddress().getModel(), objectId, fieldId);
	}

	/**
	 * One planned atomic change; level 0: object in model, 1: field in object, 2: field value. An
	 * implied change (removing the contents of a removed entity) only gives an event, so the removed
	 * entity keeps its contents for those still holding it.
	 */
	private static class Change {

		final int level;

		final ChangeType type;

		final XId objectId;

		final XId fieldId;

		final XValue value;

		final boolean implied;

		Change(final int level, final ChangeType type, final XId objectId, final XId fieldId, final XValue value,
				final boolean implied) {
			this.level = level;
			this.type = type;
			this.objectId = objectId;
			this.fieldId = fieldId;
			this.value = value;
			this.implied = implied;
		}
	}

	/** The state as changed by the changes planned so far */
	private class Plan {

		final List<Change> changes = new ArrayList<Change>();

		final Map<XId, Boolean> objects = new HashMap<XId, Boolean>();

		final Map<XAddress, Boolean> fields = new HashMap<XAddress, Boolean>();

		final Map<XAddress, XValue> values = new HashMap<XAddress, XValue>();

		boolean hasObject(final XId o) {
			final Boolean b = this.objects.get(o);
			return b != null ? b : MemoryModel.this.state.hasObject(o);
		}

		boolean hasField(final XId o, final XId f) {
			final Boolean b = this.fields.get(fieldAddress(o, f));
			if (b != null) {
				return b;
			}
			final XRevWritableObject so = MemoryModel.this.state.getObject(o);
			return so != null && so.hasField(f);
		}

		XValue value(final XId o, final XId f) {
			final XAddress fa = fieldAddress(o, f);
			if (this.values.containsKey(fa)) {
				return this.values.get(fa);
			}
			final XRevWritableObject so = MemoryModel.this.state.getObject(o);
			final XWritableField sf = so == null ? null : so.getField(f);
			return sf == null ? null : sf.getValue();
		}

		/** Plans removing the field (and first its value), implied by removing the object or not */
		void removeField(final XId o, final XId f, final boolean implied) {
			if (value(o, f) != null) {
				setValue(o, f, ChangeType.REMOVE, null, true);
			}
			this.changes.add(new Change(1, ChangeType.REMOVE, o, f, null, implied));
			this.fields.put(fieldAddress(o, f), false);
		}

		void setValue(final XId o, final XId f, final ChangeType type, final XValue v, final boolean implied) {
			this.changes.add(new Change(2, type, o, f, v, implied));
			this.values.put(fieldAddress(o, f), v);
		}

		/** @return false if the command fails */
		boolean add(final XAtomicCommand c) {
			final XAddress t = c.getTarget();
			if (!same(t.getModel(), getId())) {
				return false;
			}
			final boolean forced = c.isForced();
			if (t.getObject() == null) {
				final XId o = c.getChangedEntity().getObject();
				final boolean exists = hasObject(o);
				if (c.getChangeType() == ChangeType.ADD) {
					if (exists) {
						return forced;
					}
					this.changes.add(new Change(0, ChangeType.ADD, o, null, null, false));
					this.objects.put(o, true);
					return true;
				}
				if (!exists) {
					return forced;
				}
				final Set<XId> fieldIds = new LinkedHashSet<XId>();
				final XRevWritableObject so = MemoryModel.this.state.getObject(o);
				if (so != null) {
					for (final XId f : so) {
						fieldIds.add(f);
					}
				}
				for (final XAddress fa : this.fields.keySet()) {
					if (o.equals(fa.getObject())) {
						fieldIds.add(fa.getField());
					}
				}
				for (final XId f : fieldIds) {
					if (hasField(o, f)) {
						removeField(o, f, true);
					}
				}
				this.changes.add(new Change(0, ChangeType.REMOVE, o, null, null, false));
				this.objects.put(o, false);
				return true;
			}
			final XId o = t.getObject();
			if (!hasObject(o)) {
				return false;
			}
			if (t.getField() == null) {
				final XId f = c.getChangedEntity().getField();
				final boolean exists = hasField(o, f);
				if (c.getChangeType() == ChangeType.ADD) {
					if (exists) {
						return forced;
					}
					this.changes.add(new Change(1, ChangeType.ADD, o, f, null, false));
					this.fields.put(fieldAddress(o, f), true);
					this.values.put(fieldAddress(o, f), null);
					return true;
				}
				if (!exists) {
					return forced;
				}
				removeField(o, f, false);
				return true;
			}
			final XId f = t.getField();
			if (!hasField(o, f)) {
				return false;
			}
			final XValue old = value(o, f);
			final XValue v = c.getChangeType() == ChangeType.REMOVE ? null : c.getValue();
			if (!forced && (c.getChangeType() == ChangeType.ADD ? old != null : old == null)) {
				return false;
			}
			if (old == null ? v != null : !old.equals(v)) {
				setValue(o, f, v == null ? ChangeType.REMOVE : old == null ? ChangeType.ADD : ChangeType.CHANGE, v,
						false);
			}
			return true;
		}
	}

	static boolean same(final Object a, final Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public long executeCommand(final XCommand command) {
		final Plan plan = new Plan();
		if (command instanceof XTransaction) {
			for (final XAtomicCommand c : (XTransaction) command) {
				if (!plan.add(c)) {
					return RevisionConstants.COMMAND_FAILED;
				}
			}
		} else if (!plan.add((XAtomicCommand) command)) {
			return RevisionConstants.COMMAND_FAILED;
		}
		if (plan.changes.isEmpty()) {
			return RevisionConstants.NOTHING_CHANGED;
		}
		final long rev = getRevisionNumber() + 1;
		final boolean inTransaction = command instanceof XTransaction || plan.changes.size() > 1;
		final List<XAtomicEvent> events = new ArrayList<XAtomicEvent>();
		for (final Change ch : plan.changes) {
			events.add(apply(ch, rev, inTransaction));
		}
		this.state.setRevisionNumber(rev);
		final XEvent event = inTransaction ? new MemoryTransactionEvent(this.actor, getAddress(), events, rev)
				: events.get(0);
		this.root.getSyncLog().getSyncLogState().appendSyncLogEntry(new MemorySyncLogEntry(
				this.root.getChangeRecordMode() == ISyncLog.ChangeRecordMode.Normal ? command : null, event));
		fire(events, event);
		return rev;
	}

	private XAtomicEvent apply(final Change ch, final long rev, final boolean inTransaction) {
		final XAddress oa = objectAddress(ch.objectId);
		if (ch.level == 0) {
			if (ch.type == ChangeType.ADD) {
				this.state.createObject(ch.objectId).setRevisionNumber(rev);
			} else {
				this.state.removeObject(ch.objectId);
			}
			return new MemoryModelEvent(this.actor, ch.type, getAddress(), oa, rev, inTransaction);
		}
		final XAddress fa = fieldAddress(ch.objectId, ch.fieldId);
		final XRevWritableObject so = this.state.getObject(ch.objectId);
		if (!ch.implied) {
			so.setRevisionNumber(rev);
			if (ch.level == 2) {
				so.getField(ch.fieldId).setValue(ch.value);
			} else if (ch.type == ChangeType.ADD) {
				so.createField(ch.fieldId);
			} else {
				so.removeField(ch.fieldId);
			}
		}
		return ch.level == 1 ? new MemoryObjectEvent(this.actor, ch.type, oa, fa, rev, inTransaction)
				: new MemoryFieldEvent(this.actor, ch.type, fa, ch.value, rev, inTransaction);
	}

	private static class Listeners {

		final Set<XModelEventListener> model = new LinkedHashSet<XModelEventListener>();

		final Set<XObjectEventListener> object = new LinkedHashSet<XObjectEventListener>();

		final Set<XFieldEventListener> field = new LinkedHashSet<XFieldEventListener>();

		final Set<XTransactionEventListener> transaction = new LinkedHashSet<XTransactionEventListener>();
	}

	private Listeners listeners() {
		if (this.listeners == null) {
			this.listeners = new Listeners();
		}
		return this.listeners;
	}

	private void fire(final List<XAtomicEvent> events, final XEvent event) {
		final Listeners l = listeners();
		for (final XAtomicEvent e : events) {
			if (e instanceof XModelEvent) {
				for (final XModelEventListener li : new ArrayList<XModelEventListener>(l.model)) {
					li.onChangeEvent((XModelEvent) e);
				}
			} else if (e instanceof XObjectEvent) {
				for (final XObjectEventListener li : new ArrayList<XObjectEventListener>(l.object)) {
					li.onChangeEvent((XObjectEvent) e);
				}
			} else {
				for (final XFieldEventListener li : new ArrayList<XFieldEventListener>(l.field)) {
					li.onChangeEvent((XFieldEvent) e);
				}
			}
		}
		if (event instanceof XTransactionEvent) {
			for (final XTransactionEventListener li : new ArrayList<XTransactionEventListener>(l.transaction)) {
				li.onChangeEvent((XTransactionEvent) event);
			}
		}
	}

	@Override
	public void addListenerForModelEvents(final XModelEventListener listener) {
		listeners().model.add(listener);
	}

	@Override
	public void addListenerForObjectEvents(final XObjectEventListener listener) {
		listeners().object.add(listener);
	}

	@Override
	public void addListenerForFieldEvents(final XFieldEventListener listener) {
		listeners().field.add(listener);
	}

	@Override
	public void addListenerForTransactionEvents(final XTransactionEventListener listener) {
		listeners().transaction.add(listener);
	}

	@Override
	public void removeListenerForModelEvents(final XModelEventListener listener) {
		listeners().model.remove(listener);
	}

	@Override
	public void removeListenerForObjectEvents(final XObjectEventListener listener) {
		listeners().object.remove(listener);
	}

	@Override
	public void removeListenerForFieldEvents(final XFieldEventListener listener) {
		listeners().field.remove(listener);
	}

	@Override
	public void removeListenerForTransactionEvents(final XTransactionEventListener listener) {
		listeners().transaction.remove(listener);
	}

	@Override
	public String toString() {
		return "MemoryModel " + getAddress() + " rev " + getRevisionNumber();
	}

}
