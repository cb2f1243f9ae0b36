/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import org.xydra.base.XAddress;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XModelEvent;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.rmof.XRevWritableModel;
import org.xydra.base.rmof.XRevWritableObject;

/**
 * Applies logged events to model states. GWT-translatable.
 */
public class EventUtils {

	/**
	 * Redoes the change of the event (all atomic events of a transaction) on the model and sets
	 * the revision of the model and of the changed objects to that of the event.
	 */
	public static void applyEvent(final XRevWritableModel model, final XEvent event) {
		if (event instanceof XTransactionEvent) {
			for (final XAtomicEvent e : (XTransactionEvent) event) {
				applyAtomicEvent(model, e);
			}
		} else {
			applyAtomicEvent(model, (XAtomicEvent) event);
		}
		model.setRevisionNumber(event.getRevisionNumber());
	}

	private static void applyAtomicEvent(final XRevWritableModel model, final XAtomicEvent event) {
		final XAddress changed = event.getChangedEntity();
		final boolean add = event.getChangeType() == ChangeType.ADD;
		if (event instanceof XModelEvent) {
			if (add) {
				model.createObject(changed.getObject()).setRevisionNumber(event.getRevisionNumber());
			} else {
				model.removeObject(changed.getObject());
			}
			return;
		}
		final XRevWritableObject object = model.getObject(changed.getObject());
		object.setRevisionNumber(event.getRevisionNumber());
		if (event instanceof XFieldEvent) {
			object.getField(changed.getField()).setValue(((XFieldEvent) event).getNewValue());
		} else if (add) {
			object.createField(changed.getField());
		} else {
			object.removeField(changed.getField());
		}
	}

}
