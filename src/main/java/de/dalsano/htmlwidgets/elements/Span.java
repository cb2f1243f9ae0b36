/*
 * A span rendered in Inline mode: the whole element stays in the text flow, with no line break.
 */
package de.dalsano.htmlwidgets.elements;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.InlineElement;

public class Span extends InlineElement<Span> {

	public Span(final ToHtml parent) {
		super(parent, "span", Page.RenderMode.Inline);
	}

}
