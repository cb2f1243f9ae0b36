/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * The value of a field was added ({@link ChangeType#ADD}, old value was null), changed or removed
 * (new value is null). Target and changed entity are the field. GWT-translatable.
 */
public interface XFieldEvent extends XAtomicEvent {

	XId getFieldId();

	/** @return the value after the change, null for {@link ChangeType#REMOVE} */
	XValue getNewValue();

}
