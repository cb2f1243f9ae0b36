/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model;

import org.xydra.base.XId;
import org.xydra.base.change.XCommand;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.core.change.XFieldEventListener;
import org.xydra.core.change.XModelEventListener;
import org.xydra.core.change.XObjectEventListener;
import org.xydra.core.change.XTransactionEventListener;
import org.xydra.core.model.impl.memory.Root;

/**
 * A live model: every change is a command that, if it changes something, raises the revision by
 * one, is logged in the change log and fired to the listeners. The listeners receive the events
 * of the model and of all its objects and fields; the atomic events of a transaction are fired
 * with {@link org.xydra.base.change.XEvent#inTransaction()} before the transaction event.
 */
public interface XModel extends XWritableModel {

	@Override
	XObject createObject(XId objectId);

	@Override
	XObject getObject(XId objectId);

	/**
	 * @return the new revision number if something changed, else
	 *         {@link org.xydra.base.change.impl.memory.RevisionConstants#NOTHING_CHANGED} or
	 *         {@link org.xydra.base.change.impl.memory.RevisionConstants#COMMAND_FAILED}; see
	 *         {@link org.xydra.base.change.XCommandUtils}
	 */
	long executeCommand(XCommand command);

	XChangeLog getChangeLog();

	/** @return the holder of the sync log and the change record mode */
	Root getRoot();

	void addListenerForModelEvents(XModelEventListener listener);

	void addListenerForObjectEvents(XObjectEventListener listener);

	void addListenerForFieldEvents(XFieldEventListener listener);

	void addListenerForTransactionEvents(XTransactionEventListener listener);

	void removeListenerForModelEvents(XModelEventListener listener);

	void removeListenerForObjectEvents(XObjectEventListener listener);

	void removeListenerForFieldEvents(XFieldEventListener listener);

	void removeListenerForTransactionEvents(XTransactionEventListener listener);

}
