/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XDoubleValue;

/**
 * Immutable {@link XDoubleValue}; equal to any XDoubleValue with the same content. GWT-translatable.
 */
public class MemoryDoubleValue implements XDoubleValue {

	private static final long serialVersionUID = 1L;

	private double value;

	/** deserialisation */
	protected MemoryDoubleValue() {
	}

	public MemoryDoubleValue(final double value) {
		this.value = value;
	}

	@Override
	public double contents() {
		return this.value;
	}

	@Override
	public ValueType getType() {
		return ValueType.Double;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XDoubleValue && Double.compare(this.value, ((XDoubleValue) obj).contents()) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(this.value).hashCode();
	}

	/** @return the value as Java prints it, e.g. "4.2" */
	@Override
	public String toString() {
		return String.valueOf(this.value);
	}

}
