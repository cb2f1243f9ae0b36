/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

/**
 * Atomic commands executed all or none, as one revision. GWT-translatable.
 */
public interface XTransaction extends XCommand, Iterable<XAtomicCommand> {

	int size();

}
