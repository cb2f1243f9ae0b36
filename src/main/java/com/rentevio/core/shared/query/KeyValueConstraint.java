package com.rentevio.core.shared.query;

/**
 * An equality constraint: the property named key must have the given value.
 */
public class KeyValueConstraint {

	private final String key;
	private final String value;

	/**
	 * Neither key nor value is checked; null is kept as is.
	 */
	public KeyValueConstraint(final String key, final String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		// E.g. "Category=clock".
		return this.key + "=" + this.value;
	}

}
