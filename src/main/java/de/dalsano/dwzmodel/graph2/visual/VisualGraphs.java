package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.dwzmodel.graph2.calc.TriplePattern;
import de.dalsano.dwzmodel.graph2.logical.LogicalNode;
import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.Labeler;

import java.util.Iterator;
import java.util.SortedSet;

import org.xydra.base.XId;
import org.xydra.index.query.ITriple;

/**
 * Utility class
 *
 *
 */
public class VisualGraphs {

	public static final String CSS_CLASS_FRONTIER = "frontier";

	/**
	 * How many types of connecting link/relation types to show in the report
	 */
	public static final int MAX_LINK_PATTERNS = 4;
	/**
	 * How many types of connecting nodes to show in the report
	 */
	public static final int MAX_NODE_PATTERNS = 4;
	/**
	 * How many links to show per relation type
	 */
	public static final int MIN_LINKS_PER_PATTERN = 3;
	/**
	 * How many nodes to show per pattern
	 */
	public static final int MIN_NODES_PER_PATTERN = 2;

	static String toLabel(LogicalNode logicalNode) {
		assert logicalNode != null;
		IItem item = logicalNode.getItem();
		// An item can be missing from the base; in that case the raw item id is used as the label.
		if(item == null) {
			// removed because item does not exist in base
			return logicalNode.getItemId() + "";
		}
		assert item != null : logicalNode.getItemId();
		return item.getDisplayString();
	}

	/**
	 * @param visualGraph
	 * @param logicalNodes
	 * @return a label for the given set of nodes
	 */
	public static String toLabel(VisualGraph visualGraph, SortedSet<LogicalNode> logicalNodes) {
		StringBuilder b = new StringBuilder();
		Iterator<LogicalNode> it = logicalNodes.iterator();
		while(it.hasNext()) {
			LogicalNode logicalNode = it.next();
			assert logicalNode != null;
			String part = toLabel(logicalNode);
			b.append(part);
			if(it.hasNext()) {
				// Separator between node labels; nothing is appended after the last one, and an
				// empty set gives an empty string.
				b.append(" /");
			}
		}
		return b.toString();
	}

	public static String toLabel(VisualGraph graph, XId itemId) {
		IItem item = graph.getLogicalGraph().getMyBase().itemSet().getItemById(itemId);
		if(item == null) {
			// Falls back to the raw id when the item is not found in the base.
			return itemId.toString();
		}
		assert item != null : itemId;
		return Labeler.toLabel(item);
	}

	public static String toString(ITriple<LogicalNode, XId, LogicalNode> triple) {
		// Each end gets a "|" suffix if it is frontier and a "*" if it is not.
		return "[" + triple.s().getItemId() + "]-[" + triple.p() + "]->[" + triple.o().getItemId() + "] " + (triple.s().isFrontier() ? "|" : "*")
				+ (triple.o().isFrontier() ? "|" : "*");
	}

	/**
	 * @param node
	 * @return a shortcut representation of the item ID
	 */
	public static String toString(LogicalNode node) {
		// A null node stands for a wildcard and prints as "*".
		return node == null ? "*" : "[" + node.getItemId() + "]";
	}

	/**
	 * @param pattern
	 * @return a shortcut notation of the form [s]-[p]->[o] or * for each null
	 */
	public static String toString(TriplePattern<LogicalNode, XId, LogicalNode> pattern) {
		return toString(pattern.s()) + "-" + (pattern.p() == null ? "*" : "[" + pattern.p() + "]") + "->" + toString(pattern.o());
	}

	private static String toString(XId id) {
		return id == null ? "*" : "[" + id + "]";
	}

}
