/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

/**
 * Several atomic changes executed together in one revision (a transaction, or a removal that
 * implied removing the contents first). Iterates over them in execution order. GWT-translatable.
 */
public interface XTransactionEvent extends XEvent, Iterable<XAtomicEvent> {

	/** @return the number of atomic events */
	int size();

}
