/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XStringValue;

/**
 * Immutable {@link XStringValue}; equal to any XStringValue with the same text. Subclassed by own
 * content classes. GWT-translatable.
 */
public class MemoryStringValue implements XStringValue {

	private static final long serialVersionUID = 1L;

	private String contents;

	/** deserialisation */
	protected MemoryStringValue() {
	}

	public MemoryStringValue(final String contents) {
		this.contents = contents;
	}

	@Override
	public String contents() {
		return this.contents;
	}

	@Override
	public String getValue() {
		return this.contents;
	}

	@Override
	public ValueType getType() {
		return ValueType.String;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XStringValue && this.contents.equals(((XStringValue) obj).contents());
	}

	@Override
	public int hashCode() {
		return this.contents.hashCode();
	}

	/** @return the text */
	@Override
	public String toString() {
		return this.contents;
	}

}
