/*
 * Holds a markup string that toHtml returns unchanged, unescaped and ignoring the prefix.
 */
package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.ToHtml;

public class HtmlNode implements ToHtml {
	
	private final String content;
	
	public HtmlNode(String content) {
		this.content = content;
	}

	
	@Override
	public String toHtml(String prefix) {
		return content;
	}
}
