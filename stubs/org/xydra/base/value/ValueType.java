/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * The kinds of {@link XValue}. GWT-translatable.
 */
public enum ValueType {

	Address(false, false), AddressList(true, false), AddressSet(true, true), AddressSortedSet(true, true),
	Binary(false, false), Boolean(false, false), BooleanList(true, false), Double(false, false),
	DoubleList(true, false), Id(false, false), IdList(true, false), IdSet(true, true), IdSortedSet(true, true),
	Integer(false, false), IntegerList(true, false), Long(false, false), LongList(true, false), Null(false, false),
	String(false, false), StringList(true, false), StringSet(true, true);

	private final boolean collection;

	private final boolean set;

	private ValueType(final boolean collection, final boolean set) {
		this.collection = collection;
		this.set = set;
	}

	/** @return true for the list and set kinds (Binary is not a collection) */
	public boolean isCollection() {
		return this.collection;
	}

	/** @return true for the set and sorted-set kinds */
	public boolean isSet() {
		return this.set;
	}

}
