package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.BlockElement;

/**
 * A form; inputs are added with the builder methods of {@link BlockElement}.
 */
public class Form extends BlockElement<Form> {

	/**
	 * POST is the only constant, so method.name() always yields method="POST".
	 */
	public enum METHOD {
		POST
	}

	public Form(final ToHtml parent, final METHOD method, final String action) {
		super(parent, "form", new Attribute("action", action), new Attribute("method", method.name()));
	}

}
