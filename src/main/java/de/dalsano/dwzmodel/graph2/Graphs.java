/*
 * Builds the JSON form of a graph around the given central items in four steps: explore a logical
 * graph out to maxDepth, shrink it to at most maxTotalNodes nodes, turn it into a visual graph,
 * and serialise that with JsonGraphs. The assert checks the visual node count against the same
 * limit, and only runs when assertions are enabled.
 */
package de.dalsano.dwzmodel.graph2;

import de.dalsano.dwzmodel.graph2.calc.VisualGraphMaker;
import de.dalsano.dwzmodel.graph2.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph2.logical.LogicalGraphs;
import de.dalsano.dwzmodel.graph2.visual.VisualGraph;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.SortedSet;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class Graphs {

	private static final Logger log = LoggerFactory.getLogger(Graphs.class);

	public static JON createGraphAsJSON(IMyBase myBase, SortedSet<XId> centralItems, SortedSet<XId> desiredItems, int maxDepth,
	        int maxTotalNodes) {

		LogicalGraph logicalGraph = LogicalGraphs.explore(myBase, centralItems, desiredItems, maxDepth, maxTotalNodes);

		log.debug("Reducing the number of logical nodes to ensure visualGraph has not more than " + maxTotalNodes + " nodes");
		// The limit is applied to the logical graph before the visual conversion, so the visual
		// graph is expected to stay within it too.
		LogicalGraph shrunkLogicalGraph = LogicalGraphs.shrinkNodeCountTo(logicalGraph, maxTotalNodes);

		VisualGraph visualGraph = VisualGraphMaker.toVisualGraph_2(shrunkLogicalGraph);

		assert VisualGraphMaker.measureEntropy(visualGraph).nodeCount <= maxTotalNodes;

		return JsonGraphs.toJon(visualGraph);
	}


}
