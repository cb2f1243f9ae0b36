/*
 * A div element with no behaviour of its own; BlockElement does the rest.
 */
package de.dalsano.htmlwidgets.elements;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.BlockElement;

public class Div extends BlockElement<Div> {

	public Div(final ToHtml parent) {
		super(parent, "div");
	}

}
