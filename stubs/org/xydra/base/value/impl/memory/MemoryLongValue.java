/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XLongValue;

/**
 * Immutable {@link XLongValue}; equal to any XLongValue with the same content. GWT-translatable.
 */
public class MemoryLongValue implements XLongValue {

	private static final long serialVersionUID = 1L;

	private long value;

	/** deserialisation */
	protected MemoryLongValue() {
	}

	public MemoryLongValue(final long value) {
		this.value = value;
	}

	@Override
	public long contents() {
		return this.value;
	}

	@Override
	public ValueType getType() {
		return ValueType.Long;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XLongValue && this.value == ((XLongValue) obj).contents();
	}

	@Override
	public int hashCode() {
		return (int) (this.value ^ this.value >>> 32);
	}

	/** @return the value as Java prints it, e.g. "42" */
	@Override
	public String toString() {
		return String.valueOf(this.value);
	}

}
