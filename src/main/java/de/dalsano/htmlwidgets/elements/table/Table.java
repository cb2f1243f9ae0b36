package de.dalsano.htmlwidgets.elements.table;

import de.dalsano.htmlwidgets.parts.BlockElement;

/**
 * A table built row by row.
 * 
 * @param <T> the kind of content the caller puts into the cells; not used for rendering
 */
public class Table<T> extends BlockElement<Table<T>> {

	public Table() {
		// No parent: the table is the root of its own tree.
		super(null, "table");
	}

	public TableRow row() {
		// Rows are appended in call order and returned for filling.
		TableRow row = new TableRow(this);
		this.children.add(row);
		return row;
	}

}
