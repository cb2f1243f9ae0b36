/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XBooleanValue;

/**
 * Immutable {@link XBooleanValue}; equal to any XBooleanValue with the same content. GWT-translatable.
 */
public class MemoryBooleanValue implements XBooleanValue {

	private static final long serialVersionUID = 1L;

	private boolean value;

	/** deserialisation */
	protected MemoryBooleanValue() {
	}

	public MemoryBooleanValue(final boolean value) {
		this.value = value;
	}

	@Override
	public boolean contents() {
		return this.value;
	}

	@Override
	public ValueType getType() {
		return ValueType.Boolean;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XBooleanValue && this.value == ((XBooleanValue) obj).contents();
	}

	@Override
	public int hashCode() {
		return this.value ? 1231 : 1237;
	}

	/** @return the value as Java prints it, e.g. "true" */
	@Override
	public String toString() {
		return String.valueOf(this.value);
	}

}
