package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.Page;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.Element;

/**
 * A void input element of the given type; a null value leaves the value attribute out.
 */
public abstract class Input<T extends Input<T>> extends Element<T> {

	public Input(final ToHtml parent, final String type, final String name, final String value) {
		super(parent, "input", new Attribute("type", type));
		// A null name or value leaves the attribute out instead of rendering it.
		if(name != null) {
			addAttribute("name", name);
		}
		if(value != null) {
			addAttribute("value", value);
		}
	}

	@Override
	public String toHtml(final String prefix) {
		// Always Empty mode, so null content is fine and the tag self-closes; attributes render in
		// the map's value order.
		return Page.renderToHtml(prefix, this.first, Page.RenderMode.Empty, this.tag, null,
				this.attributes.values().toArray(new Attribute[this.attributes.size()]));
	}

}
