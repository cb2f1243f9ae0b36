/*
 * Builds a "tr" row whose "td" and "th" cells are appended to its children in call order and
 * returned so the caller can fill them further.
 */
package de.dalsano.htmlwidgets.elements.table;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.BlockElement;

public class TableRow extends BlockElement<TableRow> {

	public TableRow(final ToHtml parent) {
		super(parent, "tr");
	}

	public TableCell dataCell() {
		return dataCell("");
	}

	/**
	 * @param html the cell value, inserted as is
	 */
	public TableCell dataCell(final String html) {
		return cell("td", html);
	}

	public TableCell headerCell() {
		return cell("th", "");
	}

	private TableCell cell(final String tag, final String html) {
		TableCell cell = new TableCell(this, tag, html);
		// The cell joins the row's children before it is returned, so callers never attach it
		// themselves.
		this.children.add(cell);
		return cell;
	}

}
