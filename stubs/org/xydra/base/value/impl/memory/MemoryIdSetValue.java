/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XSetDiffable;

/**
 * Immutable {@link XIdSetValue} in insertion order. GWT-translatable.
 */
public class MemoryIdSetValue extends MemorySetValue<XId> implements XIdSetValue {

	private static final long serialVersionUID = 1L;

	/** deserialisation */
	protected MemoryIdSetValue() {
	}

	public MemoryIdSetValue(final Collection<? extends XId> ids) {
		super(new LinkedHashSet<XId>(ids));
	}

	/** @param set is kept, not copied */
	protected MemoryIdSetValue(final Set<XId> set) {
		super(set);
	}

	@Override
	protected Set<XId> createSet() {
		return new LinkedHashSet<XId>();
	}

	@Override
	public XIdSetValue add(final XId id) {
		return new MemoryIdSetValue(with(id));
	}

	@Override
	public XIdSetValue remove(final XId id) {
		return new MemoryIdSetValue(without(id));
	}

	@Override
	public XSetDiffable.XSetDiff<XId> computeDiff(final XIdSetValue other) {
		return diff(other.toSet());
	}

	@Override
	public ValueType getType() {
		return ValueType.IdSet;
	}

	@Override
	public ValueType getComponentType() {
		return ValueType.Id;
	}

}
