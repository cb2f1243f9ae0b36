/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XNullValue;

/**
 * The null value; all XNullValues are equal. GWT-translatable.
 */
public class MemoryNullValue implements XNullValue {

	private static final long serialVersionUID = 1L;

	@Override
	public ValueType getType() {
		return ValueType.Null;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XNullValue;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public String toString() {
		return "null";
	}

}
