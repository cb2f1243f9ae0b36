package com.rentevio.core.shared.query;

import java.util.Set;
import java.util.TreeSet;

/**
 * The values in use for each built-in property, e.g. all categories found by a search.
 */
public class SonicMetadataResult {

	/** The distinct values seen for one property, sorted */
	public static class UsedValues {

		/**
		 * A TreeSet keeps values sorted and drops duplicates; adding null throws
		 * NullPointerException.
		 */
		private final Set<String> values = new TreeSet<String>();

		public void add(final String value) {
			this.values.add(value);
		}

		public Set<String> getUsedValues() {
			return this.values;
		}
	}

	/**
	 * Each field is final, but its set stays mutable and fills as values are added.
	 */
	public final UsedValues subject = new UsedValues();
	public final UsedValues category = new UsedValues();
	public final UsedValues action = new UsedValues();
	public final UsedValues label = new UsedValues();
	public final UsedValues source = new UsedValues();

}
