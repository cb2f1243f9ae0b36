/*
 * Maps each key to a row of an in-memory CsvTable and keeps the value in the single column named
 * at construction. Reads look up a row without creating one, while writes create rows on demand.
 * getTable exposes the table so a handler can fill it from a file or write it out.
 */
package de.dalsano.datafiles.store;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.xydra.csv.impl.memory.CsvTable;
import org.xydra.csv.impl.memory.Row;

public class CsvStore implements IDataMapStore {

	private final CsvTable table;
	private final String columnName;

	public CsvStore(String columnName) {
		this.columnName = columnName;
		this.table = new CsvTable();
	}

	@Override
	public Object getValue(String key) {
		// Passing false means no row is created, so reading an unknown key leaves the table
		// unchanged.
		Row row = this.table.getOrCreateRow(key, false);
		if (row == null)
			return null;
		return row.getValue(this.columnName);
	}

	@Override
	public void setValue(String key, Object value) {
		Row row = this.table.getOrCreateRow(key, true);
		// Only String values fit here; any other type fails on the cast.
		row.setValue(this.columnName, (String) value, false);
	}

	@Override
	public Collection<String> getKeys() {
		Set<String> rowKeys = new HashSet<String>();
		for (Row row : this.table) {
			rowKeys.add(row.getKey());
		}
		return rowKeys;
	}

	public CsvTable getTable() {
		return this.table;
	}
}
