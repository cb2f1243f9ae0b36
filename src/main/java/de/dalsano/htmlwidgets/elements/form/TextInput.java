package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.ToHtml;

/**
 * A one-line text field; a non-empty label is shown as placeholder inside the empty field.
 */
public class TextInput extends Input<TextInput> {

	public TextInput(final ToHtml parent, final String labelText, final String name, final String contents) {
		super(parent, "text", name, contents);
		// A null or empty label adds no placeholder; contents becomes the initial value.
		if(labelText != null && !labelText.isEmpty()) {
			addAttribute("placeholder", labelText);
		}
	}

}
