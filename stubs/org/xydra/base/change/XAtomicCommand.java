/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

import org.xydra.base.value.XValue;

/**
 * Adds or removes an object (target: model) or a field (target: object), or adds, changes or
 * removes a field value (target: field). GWT-translatable.
 */
public interface XAtomicCommand extends XCommand {

	/** @return the new value of a field command, otherwise null */
	XValue getValue();

}
