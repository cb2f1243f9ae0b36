/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XCommand;
import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XModelEvent;
import org.xydra.base.change.XTransaction;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.change.impl.memory.MemoryFieldEvent;
import org.xydra.base.change.impl.memory.MemoryModelEvent;
import org.xydra.base.change.impl.memory.MemoryObjectEvent;
import org.xydra.base.change.impl.memory.MemoryTransaction;
import org.xydra.base.change.impl.memory.MemoryTransactionEvent;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.impl.memory.SimpleField;
import org.xydra.base.rmof.impl.memory.SimpleModel;
import org.xydra.base.rmof.impl.memory.SimpleObject;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XValue;
import org.xydra.base.value.XValueJavaUtils;
import org.xydra.core.model.XModel;
import org.xydra.core.model.impl.memory.MemoryModel;
import org.xydra.core.model.impl.memory.sync.ISyncLog;
import org.xydra.core.model.impl.memory.sync.ISyncLogEntry;
import org.xydra.core.model.impl.memory.sync.MemorySyncLogEntry;
import org.xydra.core.model.impl.memory.sync.XSyncLogState;

/**
 * Writes models and sync log states as node trees (XML with {@link org.xydra.core.serialize.xml.XmlOut},
 * JSON with {@link org.xydra.core.serialize.json.JsonOut}) and reads them back from the parsed
 * {@link XydraElement}s. Addresses are written in URI form, values as described in
 * {@link ValueDeSerializer}.
 * 
 * <pre>
 * &lt;xmodel id="m" repositoryId="r" revision="7"&gt;
 *   &lt;xobject id="o" revision="7"&gt; &lt;xfield id="f"&gt;&lt;xstring&gt;text&lt;/xstring&gt;&lt;/xfield&gt; &lt;/xobject&gt;
 * &lt;/xmodel&gt;
 * &lt;xsynclog address="/r/m/-/-" revision="7"&gt;
 *   &lt;xsyncentry&gt; (event: xmodelevent, xobjectevent, xfieldevent or xtransactionevent)
 *     (optional command: xcommand or xtransaction) &lt;/xsyncentry&gt; ...
 * &lt;/xsynclog&gt;
 * </pre>
 * 
 * Events have the attributes type (a {@link ChangeType} name), actor (absent for null), target,
 * changed (not for field and transaction events), revision and inTransaction (only when true);
 * commands type, target, changed and forced. Field events and commands hold their value as child;
 * transaction events and transactions their atomic parts. GWT-translatable.
 */
public class SerializedModel {

	private static final String MODEL = "xmodel";
	private static final String OBJECT = "xobject";
	private static final String FIELD = "xfield";
	private static final String SYNCLOG = "xsynclog";
	private static final String ENTRY = "xsyncentry";
	private static final String MODEL_EVENT = "xmodelevent";
	private static final String OBJECT_EVENT = "xobjectevent";
	private static final String FIELD_EVENT = "xfieldevent";
	private static final String TRANSACTION_EVENT = "xtransactionevent";
	private static final String COMMAND = "xcommand";
	private static final String TRANSACTION = "xtransaction";

	/** Writes the model with its objects (and their revisions), fields and values */
	public static void serialize(final XReadableModel model, final XydraOut out) {
		out.open(MODEL);
		out.attribute("id", model.getId().toString());
		if (model.getAddress().getRepository() != null) {
			out.attribute("repositoryId", model.getAddress().getRepository().toString());
		}
		out.attribute("revision", model.getRevisionNumber());
		for (final XId objectId : model) {
			final XReadableObject object = model.getObject(objectId);
			out.open(OBJECT);
			out.attribute("id", objectId.toString());
			out.attribute("revision", object.getRevisionNumber());
			for (final XId fieldId : object) {
				final XReadableField field = object.getField(fieldId);
				out.open(FIELD);
				out.attribute("id", fieldId.toString());
				if (field.getValue() != null) {
					ValueDeSerializer.serialize(field.getValue(), out);
				}
				out.close();
			}
			out.close();
		}
		out.close();
	}

	/**
	 * @param element an "xmodel" node written by {@link #serialize(XReadableModel, XydraOut)}
	 * @return a new {@link MemoryModel} with that content and these revisions, acting for the actor
	 * @throws IllegalArgumentException if the node is no model
	 */
	public static XModel toModel(final XId actor, final String passwordHash, final XydraElement element) {
		check(element, MODEL);
		final String repositoryId = element.getAttribute("repositoryId");
		final XAddress address = Base.toAddress(repositoryId == null ? null : Base.toId(repositoryId),
				Base.toId(element.getAttribute("id")), null, null);
		final SimpleModel state = new SimpleModel(address, revision(element));
		for (final XydraElement objectElement : element.getChildren()) {
			check(objectElement, OBJECT);
			final SimpleObject object = state.createObject(Base.toId(objectElement.getAttribute("id")));
			object.setRevisionNumber(revision(objectElement));
			for (final XydraElement fieldElement : objectElement.getChildren()) {
				check(fieldElement, FIELD);
				final SimpleField field = object.createField(Base.toId(fieldElement.getAttribute("id")));
				if (!fieldElement.getChildren().isEmpty()) {
					field.setValue(ValueDeSerializer.toValue(fieldElement.getChildren().get(0)));
				}
			}
		}
		return new MemoryModel(actor, passwordHash, state);
	}

	/** Writes all entries of the state, with its base address */
	public static void serialize(final XSyncLogState state, final XydraOut out) {
		serialize(state, out, state.getBaseAddress());
	}

	/** Writes all entries of the sync log's state, with the given (model) address */
	public static void serialize(final ISyncLog syncLog, final XydraOut out, final XAddress address) {
		serialize(syncLog.getSyncLogState(), out, address);
	}

	private static void serialize(final XSyncLogState state, final XydraOut out, final XAddress address) {
		out.open(SYNCLOG);
		out.attribute("address", address.toURI());
		out.attribute("revision", state.getCurrentRevisionNumber());
		final Iterator<ISyncLogEntry> it = state.getSyncLogEntriesSince(Long.MIN_VALUE);
		while (it.hasNext()) {
			final ISyncLogEntry entry = it.next();
			out.open(ENTRY);
			serialize(entry.getEvent(), out);
			if (entry.getCommand() != null) {
				serialize(entry.getCommand(), out);
			}
			out.close();
		}
		out.close();
	}

	/**
	 * Appends the entries of a written sync log to the target (replacing entries of the same
	 * revisions); the target keeps its own base address.
	 * 
	 * @param element an "xsynclog" node written by {@link #serialize(XSyncLogState, XydraOut)}
	 * @throws IllegalArgumentException if the node is no sync log
	 */
	public static void loadSyncLogState(final XydraElement element, final XSyncLogState target) {
		check(element, SYNCLOG);
		for (final XydraElement entry : element.getChildren()) {
			check(entry, ENTRY);
			final List<XydraElement> parts = entry.getChildren();
			final XEvent event = toEvent(parts.get(0));
			final XCommand command = parts.size() > 1 ? toCommand(parts.get(1)) : null;
			target.appendSyncLogEntry(new MemorySyncLogEntry(command, event));
		}
	}

	private static void serialize(final XEvent event, final XydraOut out) {
		if (event instanceof XTransactionEvent) {
			out.open(TRANSACTION_EVENT);
		} else {
			out.open(event instanceof XFieldEvent ? FIELD_EVENT : event instanceof XModelEvent ? MODEL_EVENT
					: OBJECT_EVENT);
			out.attribute("type", event.getChangeType().name());
		}
		if (event.getActor() != null) {
			out.attribute("actor", event.getActor().toString());
		}
		out.attribute("target", event.getTarget().toURI());
		if (!(event instanceof XFieldEvent || event instanceof XTransactionEvent)) {
			out.attribute("changed", event.getChangedEntity().toURI());
		}
		out.attribute("revision", event.getRevisionNumber());
		if (event.inTransaction()) {
			out.attribute("inTransaction", "true");
		}
		if (event instanceof XTransactionEvent) {
			for (final XAtomicEvent atomic : (XTransactionEvent) event) {
				serialize(atomic, out);
			}
		} else if (event instanceof XFieldEvent && ((XFieldEvent) event).getNewValue() != null) {
			ValueDeSerializer.serialize(((XFieldEvent) event).getNewValue(), out);
		}
		out.close();
	}

	private static XEvent toEvent(final XydraElement e) {
		final String actorString = e.getAttribute("actor");
		final XId actor = actorString == null ? null : Base.toId(actorString);
		final XAddress target = address(e, "target");
		final long revision = revision(e);
		if (e.getType().equals(TRANSACTION_EVENT)) {
			final List<XAtomicEvent> events = new ArrayList<XAtomicEvent>();
			for (final XydraElement child : e.getChildren()) {
				events.add((XAtomicEvent) toEvent(child));
			}
			return new MemoryTransactionEvent(actor, target, events, revision);
		}
		final ChangeType type = ChangeType.valueOf(e.getAttribute("type"));
		final boolean inTransaction = "true".equals(e.getAttribute("inTransaction"));
		if (e.getType().equals(FIELD_EVENT)) {
			return new MemoryFieldEvent(actor, type, target, value(e), revision, inTransaction);
		} else if (e.getType().equals(MODEL_EVENT)) {
			return new MemoryModelEvent(actor, type, target, address(e, "changed"), revision, inTransaction);
		}
		check(e, OBJECT_EVENT);
		return new MemoryObjectEvent(actor, type, target, address(e, "changed"), revision, inTransaction);
	}

	private static void serialize(final XCommand command, final XydraOut out) {
		if (command instanceof XTransaction) {
			out.open(TRANSACTION);
			out.attribute("target", command.getTarget().toURI());
			for (final XAtomicCommand atomic : (XTransaction) command) {
				serialize(atomic, out);
			}
		} else {
			out.open(COMMAND);
			out.attribute("type", command.getChangeType().name());
			out.attribute("target", command.getTarget().toURI());
			out.attribute("changed", command.getChangedEntity().toURI());
			out.attribute("forced", String.valueOf(command.isForced()));
			final XValue value = ((XAtomicCommand) command).getValue();
			if (value != null) {
				ValueDeSerializer.serialize(value, out);
			}
		}
		out.close();
	}

	private static XCommand toCommand(final XydraElement e) {
		if (e.getType().equals(TRANSACTION)) {
			final List<XAtomicCommand> commands = new ArrayList<XAtomicCommand>();
			for (final XydraElement child : e.getChildren()) {
				commands.add((XAtomicCommand) toCommand(child));
			}
			return new MemoryTransaction(address(e, "target"), commands);
		}
		check(e, COMMAND);
		return new MemoryAtomicCommand(ChangeType.valueOf(e.getAttribute("type")), address(e, "target"),
				address(e, "changed"), value(e), "true".equals(e.getAttribute("forced")));
	}

	/** @return the value of the first child, or null if there is none */
	private static XValue value(final XydraElement e) {
		return e.getChildren().isEmpty() ? null : ValueDeSerializer.toValue(e.getChildren().get(0));
	}

	private static XAddress address(final XydraElement e, final String attribute) {
		return (XAddress) XValueJavaUtils.toValue(e.getAttribute(attribute), ValueType.Address);
	}

	private static long revision(final XydraElement e) {
		return Long.parseLong(e.getAttribute("revision"));
	}

	private static void check(final XydraElement e, final String type) {
		if (!e.getType().equals(type)) {
			throw new IllegalArgumentException("Expected <" + type + ">, found <" + e.getType() + ">");
		}
	}

}
