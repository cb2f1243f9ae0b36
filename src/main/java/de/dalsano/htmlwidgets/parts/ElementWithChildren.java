/*
 * Adds an ordered child list to Element. Children render in insertion order.
 */
package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.ToHtml;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes"})
public abstract class ElementWithChildren<T extends ElementWithChildren<T>> extends Element<T> implements ToHtml {
	
	// Public and mutable; builder methods in subclasses append to it directly.
	public List<ToHtml> children = new ArrayList<ToHtml>();
	
	public ElementWithChildren(ToHtml parent, String tag, Attribute...attr) {
		super(parent, tag, attr);
	}
	
	public boolean isEmpty() {
		return children.isEmpty();
	}

}
