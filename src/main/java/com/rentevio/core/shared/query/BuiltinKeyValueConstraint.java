package com.rentevio.core.shared.query;

import com.rentevio.core.shared.ISonicPotentialEvent.FilterProperty;

/**
 * An equality constraint on one of the built-in event properties.
 */
public class BuiltinKeyValueConstraint extends KeyValueConstraint {

	private BuiltinKeyValueConstraint(final FilterProperty property, final String value) {
		// The key is the enum name, e.g. "Category"; the value is used as given and is not
		// lowercased.
		super(property.name(), value);
	}

	public static BuiltinKeyValueConstraint keyValue(final FilterProperty property, final String value) {
		return new BuiltinKeyValueConstraint(property, value);
	}

}
