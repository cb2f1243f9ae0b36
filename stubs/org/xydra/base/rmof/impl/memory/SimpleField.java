/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof.impl.memory;

import java.io.Serializable;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.value.XValue;

/**
 * A plain field holding a value (or null). GWT-translatable.
 */
public class SimpleField implements XWritableField, Serializable {

	private static final long serialVersionUID = 1L;

	private final XAddress address;

	private XValue value;

	/** @param address the field address */
	public SimpleField(final XAddress address) {
		this.address = address;
	}

	@Override
	public XAddress getAddress() {
		return this.address;
	}

	@Override
	public XId getId() {
		return this.address.getField();
	}

	@Override
	public XType getType() {
		return XType.XFIELD;
	}

	@Override
	public XValue getValue() {
		return this.value;
	}

	@Override
	public boolean isEmpty() {
		return this.value == null;
	}

	@Override
	public boolean setValue(final XValue value) {
		final boolean changed = this.value == null ? value != null : !this.value.equals(value);
		this.value = value;
		return changed;
	}

	@Override
	public String toString() {
		return this.address.getField() + "=" + this.value;
	}

}
