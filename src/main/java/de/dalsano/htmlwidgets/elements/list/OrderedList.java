package de.dalsano.htmlwidgets.elements.list;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.BlockElement;
import de.dalsano.htmlwidgets.parts.HtmlNode;

public class OrderedList extends BlockElement<OrderedList> {

	public OrderedList(final ToHtml parent) {
		super(parent, "ol");
	}

	/**
	 * Appends an item whose content is the given HTML, inserted as is.
	 */
	public ListItem li_HTML(final String html) {
		// The item gets this list as parent and is appended after the existing children; the HTML
		// is not escaped.
		ListItem li = new ListItem(this);
		li.html(new HtmlNode(html));
		this.children.add(li);
		return li;
	}

}
