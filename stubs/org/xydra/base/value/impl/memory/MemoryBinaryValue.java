/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.Arrays;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XBinaryValue;

/**
 * Immutable {@link XBinaryValue}: the bytes are copied in and out. Equal to any XBinaryValue with
 * the same bytes. Subclassed by own content classes. GWT-translatable.
 */
public class MemoryBinaryValue implements XBinaryValue {

	private static final long serialVersionUID = 1L;

	/** never changed after construction */
	protected byte[] content;

	/** deserialisation */
	protected MemoryBinaryValue() {
	}

	public MemoryBinaryValue(final byte[] content) {
		this.content = Arrays.copyOf(content, content.length);
	}

	/** @return a copy of the bytes */
	@Override
	public byte[] getValue() {
		return Arrays.copyOf(this.content, this.content.length);
	}

	@Override
	public ValueType getType() {
		return ValueType.Binary;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XBinaryValue && Arrays.equals(this.content, ((XBinaryValue) obj).getValue());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.content);
	}

	/** @return the bytes as a decimal list, e.g. "[1, 2]" */
	@Override
	public String toString() {
		return Arrays.toString(this.content);
	}

}
