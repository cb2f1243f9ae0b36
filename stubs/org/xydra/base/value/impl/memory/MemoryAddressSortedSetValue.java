/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value.impl.memory;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.xydra.base.XAddress;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XAddressSetValue;
import org.xydra.base.value.XAddressSortedSetValue;

/**
 * Immutable {@link XAddressSortedSetValue}: iterates the addresses in the order of their URI form.
 * GWT-translatable.
 */
public class MemoryAddressSortedSetValue extends MemoryAddressSetValue implements XAddressSortedSetValue {

	private static final long serialVersionUID = 1L;

	/** Orders addresses by {@link XAddress#toURI()} */
	private static class UriOrder implements Comparator<XAddress>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(final XAddress a, final XAddress b) {
			return a.toURI().compareTo(b.toURI());
		}

	}

	/** deserialisation */
	protected MemoryAddressSortedSetValue() {
	}

	public MemoryAddressSortedSetValue(final Collection<? extends XAddress> addresses) {
		super(sorted(addresses));
	}

	private MemoryAddressSortedSetValue(final Set<XAddress> set) {
		super(set);
	}

	private static Set<XAddress> sorted(final Collection<? extends XAddress> addresses) {
		final Set<XAddress> set = new TreeSet<XAddress>(new UriOrder());
		set.addAll(addresses);
		return set;
	}

	@Override
	protected Set<XAddress> createSet() {
		return new TreeSet<XAddress>(new UriOrder());
	}

	@Override
	public XAddressSetValue add(final XAddress address) {
		return new MemoryAddressSortedSetValue(with(address));
	}

	@Override
	public XAddressSetValue remove(final XAddress address) {
		return new MemoryAddressSortedSetValue(without(address));
	}

	@Override
	public ValueType getType() {
		return ValueType.AddressSortedSet;
	}

}
