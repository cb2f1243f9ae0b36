/*
 * Root of the element tree, built with a null parent. head() appends a Head child and returns it,
 * so building continues fluently from there.
 */
package de.dalsano.htmlwidgets.page;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.parts.BlockElement;

@SuppressWarnings("rawtypes")
public class Html extends BlockElement<Html> implements ToHtml {
	
    public Html() {
    	super(null,"html");
    }
    
    public Head head(){
    	Head head = new Head(this);
    	children.add(head);
    	return head;
    }
    
    /**
     * @return the rendered HTML string
     */
    @Override
    public String toString() {
    	// Rendering starts with an empty prefix, so the root is not indented.
    	return toHtml("");
    }
    
}
