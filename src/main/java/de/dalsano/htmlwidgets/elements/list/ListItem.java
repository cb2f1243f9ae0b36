/*
 * InlineBlock mode makes Page render the li on one line that ends with a newline.
 */
package de.dalsano.htmlwidgets.elements.list;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.InlineElement;

/**
 * An li on one line.
 */
public class ListItem extends InlineElement<ListItem> {

	public ListItem(final ToHtml parent) {
		super(parent, "li", Page.RenderMode.InlineBlock);
	}

}
