/*
 * Serialises a visual graph into a JON tree with three array sections: captions, nodes and links.
 * Each node is given an integer index, central nodes first and then the rest. The nodes array is
 * written in index order. Each link stores its source and target as those indices, so a node's
 * array position and its number must match. Link and node entries get the element's own JSON
 * attributes plus an escaped, space-joined CSS class string.
 */
package de.dalsano.dwzmodel.graph2;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.dalsano.dwzmodel.graph2.visual.CaptionEntry;
import de.dalsano.dwzmodel.graph2.visual.VisualGraph;
import de.dalsano.dwzmodel.graph2.visual.VisualLink;
import de.dalsano.dwzmodel.graph2.visual.VisualNode;
import de.dalsano.json.JON;
import de.dalsano.texthtml.text.EncTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class JsonGraphs {

	public static final String JSON_ATT_CSSCLASS = "class";
	public static final String JSON_ATT_DEPTH = "depth";
	public static final String JSON_ATT_LABEL = "label";
	public static final String JSON_ATT_LABELS = "labels";
	private static final String JSON_ATT_SOURCE = "source";
	private static final String JSON_ATT_TARGET = "target";
	public static final String JSON_ATT_TYPE = "type";
	public static final String JSON_ATT_TYPENUMBER = "typenumber";

	public static final String JSON_ATT_XID = "xid";

	private static final String JSON_SECTION_CAPTIONS = "captions";
	private static final String JSON_SECTION_LINKS = "links";

	private static final String JSON_SECTION_NODES = "nodes";

	/**
	 * putAll runs first, so the class string is added with appendString only after the copied
	 * attributes are in place. A null or empty class list adds nothing.
	 */
	private static void addJsonAttributesAndCssClasses(JON targetJon, JON sourceJon, Iterable<String> cssClasses) {

		targetJon.putAll(sourceJon);

		if (cssClasses != null && cssClasses.iterator().hasNext()) {
			String css = toCssString(cssClasses);
			// Skips the attribute when the escaped names join to an empty string.
			if (css.length() > 0)
				targetJon.appendString(JSON_ATT_CSSCLASS, " ", css);
		}
	}

	/**
	 * Escapes each class name and joins them with single spaces, with no trailing space, so
	 * ["a","b"] gives "a b" in escaped form.
	 */
	private static String toCssString(Iterable<String> cssClasses) {
		StringBuilder b = new StringBuilder();
		Iterator<String> it = cssClasses.iterator();
		while (it.hasNext()) {
			String cssClass = it.next();
			String cssClassName = EncTool.escapeCssIdOrClassname(cssClass);
			b.append(cssClassName);
			if (it.hasNext())
				b.append(" ");
		}
		return b.toString();
	}

	/**
	 * @param visualGraph
	 * @return a JON with captions, nodes and links; links refer to nodes by
	 *         their index in the nodes array
	 */
	public static JON toJon(VisualGraph visualGraph) {

		JON jon = JON.create();

		/*
		 * captions
		 */
		JON captions = jon.goTo(JSON_SECTION_CAPTIONS).setTypeAsArray();

		/*
		 * nodes
		 */

		/*
		 * Nodes are ordered central nodes first, other nodes next. This is
		 * important because links refer to the node by index.
		 */

		// assign numbers
		BiMap<VisualNode, Integer> numbered = HashBiMap.create(visualGraph.getNodeCount());
		// Counts the numbers handed out so far. After both loops it equals the number of distinct
		// nodes, and it bounds the write loop below.
		int number = 0;

		// first all the centroids
		for (VisualNode centralNode : visualGraph.getCentralNodes()) {
			numbered.put(centralNode, number);
			number++;
		}

		// then all the rest
		for (VisualNode node : visualGraph.getNodes()) {
			// Central nodes are also returned by getNodes, so they are skipped here to avoid being
			// numbered twice. With 2 central nodes and 5 nodes in all, the centrals get 0 and 1
			// and the others get 2 to 4.
			if (visualGraph.getCentralNodes().contains(node)) {
				continue;
			}

			numbered.put(node, number);
			number++;
		}

		// write nodes section in number order

		JON nodes = jon.goTo(JSON_SECTION_NODES).setTypeAsArray();
		for (int i = 0; i < number; i++) {
			// The inverse map yields the node for index i, so the i-th child of the nodes array is
			// node number i.
			VisualNode visualNode = numbered.inverse().get(i);

			String label = visualNode.getLabel();
			// Falls back to toString so every node entry carries a label.
			if (label == null) {
				label = visualNode.toString();
			}

			JON node = nodes.createChildValue().putString(JSON_ATT_LABEL, label);

			addJsonAttributesAndCssClasses(node, visualNode.getJsonAttributes(), visualNode.getCssClasses());

		}

		/*
		 * links
		 */
		JON links = jon.goTo(JSON_SECTION_LINKS).setTypeAsArray();

		for (VisualLink visualLink : visualGraph.getLinks()) {
			assert visualLink != null;
			VisualNode source = visualLink.getSource();
			Integer startNum = numbered.get(source);
			assert startNum != null : "No number found for " + source;

			VisualNode target = visualLink.getTarget();
			Integer endNum = numbered.get(target);
			assert endNum != null : "No number found for " + target;

			// source and target hold the node indices assigned above, not node ids.
			JON link = links.createChildValue().putInt(JSON_ATT_SOURCE, startNum).putInt(JSON_ATT_TARGET, endNum);

			addJsonAttributesAndCssClasses(link, visualLink.getJsonAttributes(), visualLink.getCssClasses());

		}

		// sort links by source index, then by target index
		Comparator<Object> comp = new Comparator<Object>() {

			@Override
			public int compare(Object objA, Object objB) {
				JON a = (JON)objA;
				JON b = (JON)objB;
				int i = a.getInt(JSON_ATT_SOURCE).intValue() - b.getInt(JSON_ATT_SOURCE).intValue();
				if (i != 0) {
					return i;
				}
				i = a.getInt(JSON_ATT_TARGET).intValue() - b.getInt(JSON_ATT_TARGET).intValue();
				return i;
			}
		};
		// Sorting runs only after every link child has been created, so it rearranges the complete
		// links list.
		Collections.sort(links.getValues(), comp);

		/*
		 * captions
		 */
		for (CaptionEntry captionEntry : visualGraph.getCaptions()) {
			JON caption = captions.createChildValue();
			caption.putAll(captionEntry.getJON());
		}

		return jon;
	}

}
