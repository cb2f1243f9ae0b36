/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

import org.xydra.base.value.XValue;

/**
 * A field whose value can be set. GWT-translatable.
 */
public interface XStateWritableField extends XStateReadableField {

	/**
	 * @param value the new value, null removes the value
	 * @return true if the value changed
	 */
	boolean setValue(XValue value);

}
