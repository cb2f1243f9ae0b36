package de.dalsano.htmlwidgets.elements;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.InlineElement;

/**
 * An a element; the text is plain text and gets escaped, more content can follow via html(..).
 */
public class Link extends InlineElement<Link> {

	public Link(final ToHtml parent, final String text, final String href, final Attribute... attributes) {
		// Inline mode: no line break before or after the a tag.
		super(parent, "a", Page.RenderMode.Inline, attributes);
		// The text goes through setContent, which escapes it; markup goes through html(..).
		addAttribute("href", href);
		setContent(text);
	}

}
