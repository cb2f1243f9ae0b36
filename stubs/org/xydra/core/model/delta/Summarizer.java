/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.delta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XModelEvent;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XChangeLog;
import org.xydra.core.model.XModel;

/**
 * Summarises events per object and field: whether objects were added, removed or changed, and the
 * field values before and after. Old values come from a base model or from the change log.
 * GWT-translatable.
 */
public class Summarizer {

	/**
	 * @param event a transaction event of the model
	 * @param changeLog the change log of the model (for old values)
	 * @param model the model (not needed)
	 * @return the summary of the transaction
	 */
	public static SummaryModel createTransactionSummary(final XTransactionEvent event, final XChangeLog changeLog,
			final XModel model) {
		return summarize(OldValues.atomicEvents(event), changeLog, null, event.getRevisionNumber());
	}

	/**
	 * @param changeLog source of the events
	 * @param baseModel the model before revision first, or null to take old values from the change
	 *            log
	 * @param first first revision to summarise
	 * @param last last revision to summarise (inclusive)
	 * @return the summary of the events from first to last; empty if first > last
	 */
	public static SummaryModel createSummaryModel(final XChangeLog changeLog, final XReadableModel baseModel,
			final long first, final long last) {
		final List<XAtomicEvent> events = new ArrayList<XAtomicEvent>();
		final Iterator<XEvent> it = changeLog.getEventsBetween(first, last == Long.MAX_VALUE ? last : last + 1);
		while (it.hasNext()) {
			events.addAll(OldValues.atomicEvents(it.next()));
		}
		return summarize(events, changeLog, baseModel, first);
	}

	/** The changes of one object so far */
	private static class Changes {

		/** whether the first change added the object, so it did not exist before */
		final boolean added;

		boolean exists = true;

		final Map<XId, XValue> newValues = new LinkedHashMap<XId, XValue>();

		Changes(final boolean added) {
			this.added = added;
		}
	}

	private static SummaryModel summarize(final List<XAtomicEvent> events, final XChangeLog changeLog,
			final XReadableModel baseModel, final long first) {
		final Map<XId, Changes> objects = new LinkedHashMap<XId, Changes>();
		for (final XAtomicEvent e : events) {
			final XId o = e.getChangedEntity().getObject();
			Changes c = objects.get(o);
			if (c == null) {
				c = new Changes(e instanceof XModelEvent && e.getChangeType() == ChangeType.ADD);
				objects.put(o, c);
			}
			if (e instanceof XModelEvent) {
				c.exists = e.getChangeType() == ChangeType.ADD;
			} else {
				c.newValues.put(e.getChangedEntity().getField(),
						e instanceof XFieldEvent ? ((XFieldEvent) e).getNewValue() : null);
			}
		}
		final Map<XId, Set<XId>> wanted = new LinkedHashMap<XId, Set<XId>>();
		for (final Map.Entry<XId, Changes> e : objects.entrySet()) {
			if (!e.getValue().added) {
				wanted.put(e.getKey(), new HashSet<XId>(e.getValue().newValues.keySet()));
			}
		}
		final Map<XId, Map<XId, XValue>> oldValues = baseModel == null
				? OldValues.findValues(changeLog, first - 1, wanted)
				: valuesOf(baseModel, wanted);
		final SummaryModel summary = new SummaryModel();
		for (final Map.Entry<XId, Changes> e : objects.entrySet()) {
			final Changes c = e.getValue();
			if (c.added && !c.exists) {
				continue;
			}
			final ChangeSummaryType type = c.added ? ChangeSummaryType.Added
					: c.exists ? ChangeSummaryType.Neutral : ChangeSummaryType.Removed;
			final Map<XId, XValue> old = oldValues.get(e.getKey());
			final Map<XId, SummaryField> fields = new LinkedHashMap<XId, SummaryField>();
			for (final Map.Entry<XId, XValue> f : c.newValues.entrySet()) {
				fields.put(f.getKey(), new SummaryField(old == null ? null : old.get(f.getKey()), f.getValue()));
			}
			summary.add(new SummaryObject(e.getKey(), type, fields));
		}
		return summary;
	}

	private static Map<XId, Map<XId, XValue>> valuesOf(final XReadableModel model, final Map<XId, Set<XId>> wanted) {
		final Map<XId, Map<XId, XValue>> values = new LinkedHashMap<XId, Map<XId, XValue>>();
		for (final Map.Entry<XId, Set<XId>> e : wanted.entrySet()) {
			final XReadableObject object = model.getObject(e.getKey());
			final Map<XId, XValue> v = new LinkedHashMap<XId, XValue>();
			for (final XId f : e.getValue()) {
				final XReadableField field = object == null ? null : object.getField(f);
				v.put(f, field == null ? null : field.getValue());
			}
			values.put(e.getKey(), v);
		}
		return values;
	}

}
