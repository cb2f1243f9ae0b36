/*
 * A form field of type hidden that submits the given name and value unseen.
 */
package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.ToHtml;

public class HiddenInput extends Input<HiddenInput> {

	public HiddenInput(final ToHtml parent, final String name, final String value) {
		super(parent, "hidden", name, value);
	}

}
