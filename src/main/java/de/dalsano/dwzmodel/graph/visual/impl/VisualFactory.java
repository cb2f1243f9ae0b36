/*
 * Static constructors that expose the package-private VisualNode and VisualLink only through their
 * interfaces.
 */
package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.logical.LogicalLink;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.ICaptionEntry;
import de.dalsano.dwzmodel.graph.visual.IVisualLink;
import de.dalsano.dwzmodel.graph.visual.IVisualNode;
import de.dalsano.json.JON;

public class VisualFactory {

	public static ICaptionEntry createCaptionEntry(final VisualType visualType) {
		return new CaptionEntry(visualType);
	}

	/**
	 * This only builds the node; VisualGraph.createAndAddNode then adds it to the node set and the
	 * logical-to-visual map.
	 */
	public static IVisualNode createVisualNode(VisualGraph visualItemGraph, LogicalNode logicalNode, JON jsonAttributes) {
		return new VisualNode(visualItemGraph, logicalNode, jsonAttributes);
	}

	/**
	 * The link is not put into any graph here; VisualGraph.addLink must be called to index and
	 * store it.
	 */
	public static IVisualLink createVisualLink(VisualGraph visualGraph, LogicalLink link, IVisualNode source,
			IVisualNode target, JON jsonAtts) {
		return new VisualLink(visualGraph, link, source, target, jsonAtts);
	}

}
