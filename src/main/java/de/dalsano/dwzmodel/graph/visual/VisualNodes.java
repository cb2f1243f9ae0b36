package de.dalsano.dwzmodel.graph.visual;

public class VisualNodes {

	/**
	 * JSON attribute key that frontends read to highlight a node.
	 */
	public static final String ATT_MARKED = "marked";

	/**
	 * Sets the 'marked' JSON attribute of the node.
	 * 
	 * @param b
	 */
	public static void setMarked(IVisualNode node, boolean b) {
		node.getJsonAttributes().putBoolean(ATT_MARKED, b);
	}

	public static boolean isMarked(IVisualNode node) {
		return node.getJsonAttributes().isTrue(ATT_MARKED);
	}

}
