/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.csv.impl.memory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A table of text cells in memory: rows with unique keys, named columns. Read from and written to
 * CSV files (comma-separated; cells with commas, quotes, line breaks or outer spaces in double
 * quotes, quotes doubled): the first line holds the column names. {@link #writeTo(File)} puts the
 * row keys into a first column named {@value #KEY_COLUMN}; when a file read has no such first
 * column, its data rows get their number (1, 2, ...) as key.
 */
public class CsvTable implements Iterable<Row> {

	/** name of the column that holds the row keys in a file */
	public static final String KEY_COLUMN = "ROW";

	private final Map<String, Row> rows;

	private final Set<String> columnNames = new LinkedHashSet<String>();

	private Row headerRow = null;

	/** A table whose rows are ordered by key */
	public CsvTable() {
		this(false);
	}

	/**
	 * @param maintainInsertionOrder true: rows stay in the order they are created or read; false:
	 *            they are ordered by key
	 */
	public CsvTable(final boolean maintainInsertionOrder) {
		this.rows = maintainInsertionOrder ? new LinkedHashMap<String, Row>() : new TreeMap<String, Row>();
	}

	/**
	 * @param create whether to create a missing row
	 * @return the row with the key, or null if there is none and create is false
	 */
	public Row getOrCreateRow(final String key, final boolean create) {
		Row row = this.rows.get(key);
		if (row == null && create) {
			row = new Row(key, this);
			this.rows.put(key, row);
		}
		return row;
	}

	void addColumn(final String columnName) {
		this.columnNames.add(columnName);
	}

	/** @return the names of the data columns (not the key column), in the order first seen */
	public Set<String> getColumnNames() {
		return Collections.unmodifiableSet(this.columnNames);
	}

	/** @return the names of the data columns, sorted */
	public List<String> getColumnNamesSorted() {
		final List<String> list = new ArrayList<String>(this.columnNames);
		Collections.sort(list);
		return list;
	}

	/**
	 * @return the first line of the file last read, as a row with key {@value #KEY_COLUMN} that
	 *         holds each column name in its column; null if no file or an empty one was read
	 */
	public Row getHeaderRow() {
		return this.headerRow;
	}

	/** @return the data rows (all rows but the header row) */
	public Iterator<Row> getDataRows() {
		return iterator();
	}

	/** @return the data rows */
	@Override
	public Iterator<Row> iterator() {
		return Collections.unmodifiableCollection(this.rows.values()).iterator();
	}

	/** Reads a UTF-8 file, see {@link #readFrom(File, String)} */
	public void readFrom(final File f) throws IOException {
		readFrom(f, "utf-8");
	}

	/**
	 * Adds the rows of a CSV file to this table; a row whose key exists gets the cells of the file.
	 * A byte order mark is skipped.
	 * 
	 * @param encoding a charset name
	 */
	public void readFrom(final File f, final String encoding) throws IOException {
		final List<List<String>> lines;
		try (Reader r = new InputStreamReader(new FileInputStream(f), encoding)) {
			lines = parse(r);
		}
		if (lines.isEmpty()) {
			return;
		}
		final List<String> header = lines.get(0);
		final boolean keyed = header.get(0).equals(KEY_COLUMN);
		this.headerRow = new Row(KEY_COLUMN, this);
		for (int c = keyed ? 1 : 0; c < header.size(); c++) {
			this.headerRow.setValue(header.get(c), header.get(c), false);
		}
		for (int i = 1; i < lines.size(); i++) {
			final List<String> cells = lines.get(i);
			final Row row = getOrCreateRow(keyed ? cells.get(0) : String.valueOf(i), true);
			for (int c = keyed ? 1 : 0; c < cells.size() && c < header.size(); c++) {
				row.setValue(header.get(c), cells.get(c), false);
			}
		}
	}

	/** @return the non-empty lines of the CSV text, each as its cells; a BOM is skipped */
	private static List<List<String>> parse(final Reader r) throws IOException {
		final StringBuilder all = new StringBuilder();
		final char[] buf = new char[8192];
		for (int n = r.read(buf); n >= 0; n = r.read(buf)) {
			all.append(buf, 0, n);
		}
		final String s = all.length() > 0 && all.charAt(0) == '\uFEFF' ? all.substring(1) : all.toString();
		final List<List<String>> lines = new ArrayList<List<String>>();
		List<String> line = new ArrayList<String>();
		final StringBuilder cell = new StringBuilder();
		int i = 0;
		boolean empty = true;
		while (i < s.length()) {
			final char c = s.charAt(i++);
			if (c == '"') {
				// quoted part of a cell, up to the next single quote char
				while (i < s.length() && !(s.charAt(i) == '"' && !s.startsWith("\"\"", i))) {
					cell.append(s.charAt(i));
					i += s.startsWith("\"\"", i) ? 2 : 1;
				}
				i++;
				empty = false;
			} else if (c == ',') {
				line.add(cell.toString());
				cell.setLength(0);
				empty = false;
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && i < s.length() && s.charAt(i) == '\n') {
					i++;
				}
				if (!empty) {
					line.add(cell.toString());
					lines.add(line);
				}
				cell.setLength(0);
				line = new ArrayList<String>();
				empty = true;
			} else {
				cell.append(c);
				empty = false;
			}
		}
		if (!empty) {
			line.add(cell.toString());
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Writes the table as a UTF-8 CSV file: a header line with {@value #KEY_COLUMN} and the column
	 * names, then one line per row with its key and its cells (empty where it has no value).
	 */
	public void writeTo(final File f) throws IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write(KEY_COLUMN);
			for (final String col : this.columnNames) {
				w.write("," + escape(col));
			}
			w.write("\n");
			for (final Row row : this.rows.values()) {
				w.write(escape(row.getKey()));
				for (final String col : this.columnNames) {
					final String value = row.getValue(col);
					w.write("," + (value == null ? "" : escape(value)));
				}
				w.write("\n");
			}
		}
	}

	private static String escape(final String s) {
		if (s.isEmpty() || s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0
				&& s.trim().equals(s)) {
			return s;
		}
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

}
