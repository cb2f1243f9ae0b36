/*
 * Represents the HTML body element, a block container whose parent is the Html root.
 */
package de.dalsano.htmlwidgets.page;

import de.dalsano.htmlwidgets.parts.BlockElement;

public class Body extends BlockElement<Body> {
	
	public Body(Html parent) {
		super(parent, "body");
	}
}
