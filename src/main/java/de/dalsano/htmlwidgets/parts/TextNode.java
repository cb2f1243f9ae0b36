/*
 * Wraps plain text and renders it XML-escaped through XmlEncoder.
 */
package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.ToHtml;

import org.xydra.core.serialize.xml.XmlEncoder;

public class TextNode implements ToHtml {
	
	private final String content;
	
	public TextNode(String content) {
		this.content = content;
	}

	@Override
	public String toHtml(String indent) {
		// The indent is ignored; only the escaped text is returned.
		return XmlEncoder.encode(content);
	}

	/**
	 * Returns the raw, unescaped text.
	 */
	public String getValue() {
		return content;
	}

}
