/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import java.io.Serializable;

/**
 * Root of all Xydra values. Values are immutable; equal content gives equal values.
 * GWT-translatable.
 */
public interface XValue extends Serializable {

	/** @return the kind of this value */
	ValueType getType();

}
