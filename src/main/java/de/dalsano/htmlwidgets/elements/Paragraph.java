package de.dalsano.htmlwidgets.elements;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.InlineElement;

/**
 * A p on one line; the content is plain text and gets escaped.
 */
public class Paragraph extends InlineElement<Paragraph> {

	public Paragraph(final ToHtml parent, final String content) {
		// InlineBlock keeps the whole p on one line, followed by a newline.
		super(parent, "p", Page.RenderMode.InlineBlock);
		setContent(content);
	}

}
