/*
 * An element with exactly one content node, rendered in inline-block mode. The String constructor
 * wraps the text in a TextNode, so plain text is escaped; the ToHtml constructor accepts any node,
 * including raw markup.
 */
package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;

@SuppressWarnings({"rawtypes"})
public class ElementStandalone<T extends ElementStandalone<T>> extends Element<T> implements ToHtml {
	
	private ToHtml content;

	public ElementStandalone(ToHtml parent, String tag, String content) {
		this(parent,tag,new TextNode(content));
	}
	
	public ElementStandalone(ToHtml parent, String tag, ToHtml content) {
		super(parent, tag);
		this.content = content;
	}


	@Override
	public String toHtml(String prefix) {
		// The content is rendered with an empty prefix, so it is never indented, whatever the
		// depth.
		return Page.renderToHtml(prefix, false, Page.RenderMode.InlineBlock, tag, content.toHtml(""));
	}
	
}
