/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xydra.base.XAddress;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XAddressSetValue;

/**
 * Immutable {@link XAddressSetValue} in insertion order. GWT-translatable.
 */
public class MemoryAddressSetValue extends MemorySetValue<XAddress> implements XAddressSetValue {

	private static final long serialVersionUID = 1L;

	/** deserialisation */
	protected MemoryAddressSetValue() {
	}

	public MemoryAddressSetValue(final Collection<? extends XAddress> addresses) {
		super(new LinkedHashSet<XAddress>(addresses));
	}

	/** @param set is kept, not copied */
	protected MemoryAddressSetValue(final Set<XAddress> set) {
		super(set);
	}

	@Override
	protected Set<XAddress> createSet() {
		return new LinkedHashSet<XAddress>();
	}

	@Override
	public XAddressSetValue add(final XAddress address) {
		return new MemoryAddressSetValue(with(address));
	}

	@Override
	public XAddressSetValue remove(final XAddress address) {
		return new MemoryAddressSetValue(without(address));
	}

	@Override
	public ValueType getType() {
		return ValueType.AddressSet;
	}

	@Override
	public ValueType getComponentType() {
		return ValueType.Address;
	}

}
