/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.csv.impl.memory;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of a {@link CsvTable}: a key and a text value per column.
 */
public class Row {

	private final String key;

	private final CsvTable table;

	private final Map<String, String> values = new HashMap<String, String>();

	Row(final String key, final CsvTable table) {
		this.key = key;
		this.table = table;
	}

	public String getKey() {
		return this.key;
	}

	/** @return the value in the column, or null if the row has none there */
	public String getValue(final String columnName) {
		return this.values.get(columnName);
	}

	/**
	 * Sets the value in the column and adds the column to the table if it is new.
	 * 
	 * @param initial true if the cell is known to be empty: then an existing value is an error
	 * @throws IllegalStateException if initial is true and the cell already has a value
	 */
	public void setValue(final String columnName, final String value, final boolean initial) {
		final String old = this.values.put(columnName, value);
		if (initial && old != null) {
			this.values.put(columnName, old);
			throw new IllegalStateException("Row '" + this.key + "' already has a value in column '" + columnName
					+ "': '" + old + "'");
		}
		this.table.addColumn(columnName);
	}

}
