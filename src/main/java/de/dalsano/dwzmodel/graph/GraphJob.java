package de.dalsano.dwzmodel.graph;

/**
 * Limits and thresholds for building a graph; fields are public and mutable.
 */
public class GraphJob {

	public int maxDepth = 4;
	public int maxLinkTypes = 4;
	/** Number of nodes in all patterns */
	public int maxNodes = 20;
	public int maxNodeTypes = 4;
	/** Minimum number of links we need between two node types to actually group into one link pattern */
	public int minLinkTypeMembers = 4;
	/** Minimum number of nodes required to form a pattern */
	public int minNodePatternMembers = 5;
	/** Minimum number of nodes we need of a given type to actually group into one node pattern */
	public int minNodeTypeMembers = 3;
	/**
	 * When false, links whose start and end are the same node are dropped.
	 */
	public boolean showSelfLinks = false;

}
