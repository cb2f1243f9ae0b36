/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.xydra.base.XId;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XIdSortedSetValue;

/**
 * Immutable {@link XIdSortedSetValue}: iterates the ids in their natural order. GWT-translatable.
 */
public class MemoryIdSortedSetValue extends MemoryIdSetValue implements XIdSortedSetValue {

	private static final long serialVersionUID = 1L;

	/** deserialisation */
	protected MemoryIdSortedSetValue() {
	}

	public MemoryIdSortedSetValue(final Collection<? extends XId> ids) {
		super(new TreeSet<XId>(ids));
	}

	private MemoryIdSortedSetValue(final Set<XId> set) {
		super(set);
	}

	@Override
	protected Set<XId> createSet() {
		return new TreeSet<XId>();
	}

	@Override
	public XIdSetValue add(final XId id) {
		return new MemoryIdSortedSetValue(with(id));
	}

	@Override
	public XIdSetValue remove(final XId id) {
		return new MemoryIdSortedSetValue(without(id));
	}

	@Override
	public ValueType getType() {
		return ValueType.IdSortedSet;
	}

}
