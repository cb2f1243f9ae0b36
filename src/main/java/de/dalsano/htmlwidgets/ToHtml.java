package de.dalsano.htmlwidgets;

/**
 * Anything that renders itself as HTML.
 */
public interface ToHtml {

	/**
	 * @param indent prepended to each line the node starts; nodes that render inline may ignore it
	 * @return the HTML of this node
	 */
	String toHtml(String indent);

}
