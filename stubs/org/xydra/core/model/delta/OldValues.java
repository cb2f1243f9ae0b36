/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.delta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XModelEvent;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XChangeLog;
import org.xydra.core.model.XModel;

/**
 * Finds the values fields had before a revision, from a change log. GWT-translatable.
 */
public class OldValues {

	/**
	 * @param event a field event of the model
	 * @param changeLog the change log of the model
	 * @param model the model (not needed)
	 * @return the value of the field before the revision of the event; null if it had none, or if
	 *         the change log does not go back to the change that set it
	 */
	public static XValue getOldValue(final XFieldEvent event, final XChangeLog changeLog, final XModel model) {
		final XAddress f = event.getChangedEntity();
		final Map<XId, Set<XId>> wanted = new HashMap<XId, Set<XId>>();
		wanted.put(f.getObject(), new HashSet<XId>(Collections.singleton(f.getField())));
		final Map<XId, Map<XId, XValue>> found = findValues(changeLog, event.getRevisionNumber() - 1, wanted);
		final Map<XId, XValue> values = found.get(f.getObject());
		return values == null ? null : values.get(f.getField());
	}

	/** @return the atomic events of the event (itself if atomic), in execution order */
	static List<XAtomicEvent> atomicEvents(final XEvent event) {
		final List<XAtomicEvent> list = new ArrayList<XAtomicEvent>();
		if (event instanceof XTransactionEvent) {
			for (final XAtomicEvent e : (XTransactionEvent) event) {
				list.add(e);
			}
		} else {
			list.add((XAtomicEvent) event);
		}
		return list;
	}

	/**
	 * Scans the change log back from a revision to the last change of each wanted field.
	 * 
	 * @param rev the last revision whose changes count
	 * @param wanted object id to field ids; emptied while found
	 * @return object id to field id to its value after rev, for the fields found (the value is null
	 *         if the field had none or did not exist)
	 */
	static Map<XId, Map<XId, XValue>> findValues(final XChangeLog changeLog, final long rev,
			final Map<XId, Set<XId>> wanted) {
		final Map<XId, Map<XId, XValue>> found = new HashMap<XId, Map<XId, XValue>>();
		for (long r = rev; r >= 0 && !wanted.isEmpty(); r--) {
			final XEvent event = changeLog.getEventAt(r);
			if (event == null) {
				continue;
			}
			final List<XAtomicEvent> events = atomicEvents(event);
			for (int i = events.size() - 1; i >= 0; i--) {
				final XAtomicEvent e = events.get(i);
				final XId o = e.getChangedEntity().getObject();
				final Set<XId> fields = wanted.get(o);
				if (fields == null) {
					continue;
				}
				if (!found.containsKey(o)) {
					found.put(o, new HashMap<XId, XValue>());
				}
				if (e instanceof XModelEvent) {
					for (final XId f : fields) {
						found.get(o).put(f, null);
					}
					fields.clear();
				} else {
					final XId f = e.getChangedEntity().getField();
					if (fields.remove(f)) {
						found.get(o).put(f, e instanceof XFieldEvent ? ((XFieldEvent) e).getNewValue() : null);
					}
				}
				if (fields.isEmpty()) {
					wanted.remove(o);
				}
			}
		}
		return found;
	}

}
