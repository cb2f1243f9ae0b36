/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.delta;

import org.xydra.base.value.XValue;

/**
 * The value of a changed field before and after the summarised changes (null: no value or no
 * field). GWT-translatable.
 */
public class SummaryField {

	final XValue oldValue;

	final XValue newValue;

	SummaryField(final XValue oldValue, final XValue newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public XValue getOldValue() {
		return this.oldValue;
	}

	@Override
	public String toString() {
		return this.oldValue + " -> " + this.newValue;
	}

}
