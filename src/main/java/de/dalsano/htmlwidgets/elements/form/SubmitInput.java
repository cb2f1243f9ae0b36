package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.ToHtml;

/**
 * A submit button labelled with the label text.
 */
public class SubmitInput extends Input<SubmitInput> {

	public SubmitInput(final ToHtml parent, final String labelText) {
		// No name attribute; the label text becomes the value shown on the button.
		super(parent, "submit", null, labelText);
	}

}
