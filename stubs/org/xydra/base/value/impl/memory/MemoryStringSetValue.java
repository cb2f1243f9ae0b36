/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XStringSetValue;

/**
 * Immutable {@link XStringSetValue} in insertion order. GWT-translatable.
 */
public class MemoryStringSetValue extends MemorySetValue<String> implements XStringSetValue {

	private static final long serialVersionUID = 1L;

	/** deserialisation */
	protected MemoryStringSetValue() {
	}

	public MemoryStringSetValue(final Collection<String> strings) {
		super(new LinkedHashSet<String>(strings));
	}

	/** @param set is kept, not copied */
	protected MemoryStringSetValue(final Set<String> set) {
		super(set);
	}

	@Override
	protected Set<String> createSet() {
		return new LinkedHashSet<String>();
	}

	@Override
	public XStringSetValue add(final String s) {
		return new MemoryStringSetValue(with(s));
	}

	@Override
	public XStringSetValue remove(final String s) {
		return new MemoryStringSetValue(without(s));
	}

	@Override
	public ValueType getType() {
		return ValueType.StringSet;
	}

	@Override
	public ValueType getComponentType() {
		return ValueType.String;
	}

}
