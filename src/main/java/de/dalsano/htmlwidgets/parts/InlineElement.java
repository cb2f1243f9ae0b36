/*
 * Container whose render mode is fixed per instance at construction. Its children render without
 * indentation.
 */
package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;

public abstract class InlineElement<T extends InlineElement<T>> extends ElementWithChildren<T> implements ToHtml {
	
	private final Page.RenderMode renderMode;

	public InlineElement(ToHtml parent, String tag, Page.RenderMode renderMode, Attribute...attr) {
		super(parent,tag,attr);
		this.renderMode=renderMode;
	}

	@Override
	public String toHtml(String prefix) {
		// Children get an empty prefix, so nested output stays on the element's own level.
		return Page.renderToHtml(prefix, false, renderMode, tag, Page.toHtml("", children), attributes.values().toArray(new Attribute[attributes.size()]));
	}

	public void setContent(String text) {
		// Appends a new escaped text child rather than replacing the existing children.
		children.add(new TextNode(text));
	}

	public void html(ToHtml child) {
		children.add(child);
	}
	
}
