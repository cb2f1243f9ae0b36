/*
 * Represents the head element; it appends standalone title children and is then left for a Body
 * added beside it under the same Html root.
 */
package de.dalsano.htmlwidgets.page;

import de.dalsano.htmlwidgets.parts.BlockElement;
import de.dalsano.htmlwidgets.parts.ElementStandalone;

@SuppressWarnings("rawtypes")
public class Head extends BlockElement<Head> {
	
	protected Head(Html parent) {
		super(parent, "head");
	}

	/**
	 * The cast requires this Head to sit directly under an Html, as Html.head() arranges. The Body
	 * goes after the Head in the Html's children, so it renders second.
	 */
	public Body endHeadStartBody() {
		Html html = (Html) parent;
		Body body = new Body(html);
		html.children.add(body);
		return body;
	}
	
	public void title(String content) {
		// The string becomes a TextNode, so the title text is XML-escaped when rendered.
		ElementStandalone titleElement = new ElementStandalone(this, "title", content);
		this.children.add(titleElement);
	}
	
}
