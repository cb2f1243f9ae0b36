/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xydra.base.value.ValueType;
import org.xydra.base.value.XLongListValue;

/**
 * Immutable {@link XLongListValue}. GWT-translatable.
 */
public class MemoryLongListValue extends MemoryListValue<Long> implements XLongListValue {

	private static final long serialVersionUID = 1L;

	/** deserialisation */
	protected MemoryLongListValue() {
	}

	public MemoryLongListValue(final long[] values) {
		super(toList(values));
	}

	private static List<Long> toList(final long[] values) {
		final List<Long> list = new ArrayList<Long>(values.length);
		for (final long l : values) {
			list.add(l);
		}
		return list;
	}

	@Override
	public long[] contents() {
		final long[] result = new long[this.list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = this.list.get(i);
		}
		return result;
	}

	@Override
	public XLongListValue add(final long l) {
		final long[] values = Arrays.copyOf(contents(), this.list.size() + 1);
		values[this.list.size()] = l;
		return new MemoryLongListValue(values);
	}

	@Override
	public ValueType getType() {
		return ValueType.LongList;
	}

	@Override
	public ValueType getComponentType() {
		return ValueType.Long;
	}

}
