package de.dalsano.htmlwidgets.elements.table;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.InlineElement;

/**
 * A td or th on one line: first its value, which is HTML and inserted as is, then its children.
 */
public class TableCell extends InlineElement<TableCell> {

	private String value;

	public TableCell(final ToHtml parent, final String tag, final String value) {
		super(parent, tag, Page.RenderMode.InlineBlock);
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(final String html) {
		this.value = html;
	}

	@Override
	public String toHtml(final String prefix) {
		// first is always false here, so the prefix always precedes the cell; children render with
		// an empty prefix and stay on the value's line.
		return Page.renderToHtml(prefix, false, Page.RenderMode.InlineBlock, this.tag,
				this.value + Page.toHtml("", this.children),
				this.attributes.values().toArray(new Attribute[this.attributes.size()]));
	}

}
