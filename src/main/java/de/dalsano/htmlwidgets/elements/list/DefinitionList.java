/*
 * A dl block; its children come through the builder methods of BlockElement, as this class adds
 * none.
 */
package de.dalsano.htmlwidgets.elements.list;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.BlockElement;

public class DefinitionList extends BlockElement<DefinitionList> {

	public DefinitionList(final ToHtml parent) {
		super(parent, "dl");
	}

}
