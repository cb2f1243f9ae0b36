/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.change;

import java.util.ArrayList;
import java.util.List;

import org.xydra.base.change.XAtomicCommand;
import org.xydra.base.change.XAtomicEvent;
import org.xydra.base.change.XCommand;
import org.xydra.base.change.XEvent;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.change.impl.memory.MemoryAtomicCommand;
import org.xydra.base.change.impl.memory.MemoryTransaction;

/**
 * Builds commands from events. GWT-translatable.
 */
public class XChanges {

	/**
	 * @param event an atomic or transaction event
	 * @param forced whether the commands are forced (else safe)
	 * @return a command that redoes the change of the event (a transaction for a transaction
	 *         event)
	 */
	public static XCommand createReplayCommand(final XEvent event, final boolean forced) {
		if (event instanceof XTransactionEvent) {
			final List<XAtomicCommand> commands = new ArrayList<XAtomicCommand>();
			for (final XAtomicEvent e : (XTransactionEvent) event) {
				commands.add(createAtomicReplayCommand(e, forced));
			}
			return new MemoryTransaction(event.getTarget(), commands);
		}
		return createAtomicReplayCommand(event, forced);
	}

	private static XAtomicCommand createAtomicReplayCommand(final XEvent event, final boolean forced) {
		return new MemoryAtomicCommand(event.getChangeType(), event.getTarget(), event.getChangedEntity(),
				event instanceof XFieldEvent ? ((XFieldEvent) event).getNewValue() : null, forced);
	}

}
