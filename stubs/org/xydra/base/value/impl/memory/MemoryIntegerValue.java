/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XIntegerValue;

/**
 * Immutable {@link XIntegerValue}; equal to any XIntegerValue with the same content. GWT-translatable.
 */
public class MemoryIntegerValue implements XIntegerValue {

	private static final long serialVersionUID = 1L;

	private int value;

	/** deserialisation */
	protected MemoryIntegerValue() {
	}

	public MemoryIntegerValue(final int value) {
		this.value = value;
	}

	@Override
	public int contents() {
		return this.value;
	}

	@Override
	public ValueType getType() {
		return ValueType.Integer;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XIntegerValue && this.value == ((XIntegerValue) obj).contents();
	}

	@Override
	public int hashCode() {
		return this.value;
	}

	/** @return the value as Java prints it, e.g. "42" */
	@Override
	public String toString() {
		return String.valueOf(this.value);
	}

}
