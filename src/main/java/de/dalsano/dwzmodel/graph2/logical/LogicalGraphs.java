package de.dalsano.dwzmodel.graph2.logical;

import de.dalsano.mybase.model.api.IMyBase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.base.XId;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Entry points to build a graph by exploration and to shrink it for display.
 */
public class LogicalGraphs {

	/* Maps a node to its item {@link XId} */
	private static final ITransformer<LogicalNode, XId> NODE2ID_TRANSFORMER = new ITransformer<LogicalNode, XId>() {

		@Override
		public XId transform(LogicalNode in) {
			return in.getItemId();
		}
	};

	private static Set<LogicalNode> getBestConnectingNodes(int desiredResultSize, LogicalGraph logicalGraph,
			Set<LogicalNode> given) {

		Set<LogicalNode> remainingNodes = new HashSet<LogicalNode>();
		Iterators.addAll(logicalGraph.getNodes().iterator(), remainingNodes);
		remainingNodes.removeAll(given);
		// If all remaining nodes fit, they are returned without ranking.
		if (desiredResultSize >= remainingNodes.size()) {
			return remainingNodes;
		}

		Set<LogicalNode> result = new HashSet<LogicalNode>();

		boolean exploreMore = true;

		while (result.size() < desiredResultSize && exploreMore) {
			// The partition is rebuilt each round, because every chosen node changes what counts
			// as best connecting.
			LogicalPartition logicalPartition = new LogicalPartition(logicalGraph);
			for (LogicalNode node : given) {
				logicalPartition.addMemberNode(node);
			}
			for (LogicalNode node : result) {
				logicalPartition.addMemberNode(node);
			}
			logicalPartition.mergeDirectNeighbours();
			LogicalNode bestNode = logicalPartition.getBestConnectingNode();
			// Stops early when no node connects anything further.
			if (bestNode == null) {
				exploreMore = false;
			} else {
				result.add(bestNode);
			}
		}

		return result;
	}

	private static Set<LogicalNode> getNeighbors(int desiredResultSize, LogicalGraph logicalGraph,
			Set<LogicalNode> given) {
		LogicalPartition logicalPartition = new LogicalPartition(logicalGraph);
		for (LogicalNode node : given) {
			logicalPartition.addMemberNode(node);
		}
		Set<LogicalNode> result = new HashSet<LogicalNode>();

		int depth = 1;
		boolean growing = true;

		// Adds ring by ring, nearest first; stops on the first ring that adds nothing.
		while (result.size() < desiredResultSize && growing) {
			Set<LogicalNode> ring = logicalPartition.getRing(depth);
			int resultSize = result.size();
			// Limit is the remaining room, so result never exceeds desiredResultSize.
			Iterators.addFirstN(ring.iterator(), result, desiredResultSize - resultSize);
			growing = result.size() > resultSize;
			depth++;
		}

		return result;
	}

	public static final int DEFAULT_DEPTH_MAX = 5;

	public static final int DEFAULT_NODES_MAX = 50;

	public static LogicalGraph explore(IMyBase myBase, SortedSet<XId> centralItemIds, SortedSet<XId> desiredItems,
			int maxDepth, int maxTotalNodes) {

		LogicalGraph logicalGraph = new LogicalGraph(myBase, centralItemIds, desiredItems);

		// -1 selects the default limits, so explore always runs bounded.
		int usedMaxDepth = maxDepth == -1 ? DEFAULT_DEPTH_MAX : maxDepth;
		int usedMaxNodes = maxTotalNodes == -1 ? DEFAULT_NODES_MAX : maxTotalNodes;
		logicalGraph.exploreFrontier_v2(logicalGraph.createInitialFrontier(), usedMaxDepth,
				usedMaxNodes);

		return logicalGraph;
	}

	private static final Logger log = LoggerFactory.getLogger(LogicalGraphs.class);

	/**
	 * @param logicalGraph
	 * @param maxNodes
	 *            Ensure this many nodes are contained at most.
	 * @return a graph with a selection of nodes and their neighbours up to
	 *         distance 1 (frontier nodes).
	 */
	public static LogicalGraph shrinkNodeCountTo(LogicalGraph logicalGraph, int maxNodes) {
		Set<LogicalNode> keep = new HashSet<LogicalNode>();
		// Compares fully explored nodes, not all nodes, against maxNodes, so the result can hold
		// more than maxNodes.
		if (logicalGraph.getFullyExploredNodeCount() <= maxNodes) {
			Iterators.addAll(logicalGraph.getNodes().iterator(), keep);
		} else if (logicalGraph.getCentralNodes().size() > maxNodes) {
			// Too many central nodes: keep only the first maxNodes in sorted order, dropping all
			// desired nodes.
			Iterators.addAll(Iterators.limit(logicalGraph.getCentralNodes().iterator(), maxNodes), keep);
		} else if (logicalGraph.getCentralNodes().size() + logicalGraph.getDesiredNodes().size() > maxNodes) {
			keep.addAll(logicalGraph.getCentralNodes());
			// Fill the remaining room with desired nodes in sorted order.
			Iterators.addAll(Iterators.limit(logicalGraph.getDesiredNodes().iterator(), maxNodes - keep.size()),
					keep);
		} else {
			keep.addAll(logicalGraph.getCentralNodes());
			keep.addAll(logicalGraph.getDesiredNodes());
			// Room left after central and desired nodes goes first to connecting nodes, then to
			// nearby rings.
			Set<LogicalNode> best = getBestConnectingNodes(maxNodes - keep.size(), logicalGraph, keep);
			keep.addAll(best);
			if (keep.size() < maxNodes) {
				Set<LogicalNode> neighbours = getNeighbors(maxNodes - keep.size(), logicalGraph, keep);
				keep.addAll(neighbours);
			}

			// TODO depth at most NEIGHBOURHOOD

			log.trace("Keeping " + keep.size() + " nodes");
		}

		/*
		 * TODO distinguish: real central vs. temporary; otherwise, getting
		 * central nodes yet more often than to initialize frontier
		 */

		/*
		 * TODO force keeping all nodes reachable via n-in links from temp.
		 * central notes up to a maximum
		 */

		/* create the smaller central & desired sets */
		Set<LogicalNode> shrunkCentralItems = new HashSet<LogicalNode>();
		shrunkCentralItems.addAll(logicalGraph.getCentralNodes());
		// Central and desired sets shrink to the kept nodes.
		shrunkCentralItems.retainAll(keep);
		SortedSet<XId> shrunkCentralItemIds = new TreeSet<XId>();
		Iterators.addAll(Iterators.transform(shrunkCentralItems.iterator(), NODE2ID_TRANSFORMER),
				shrunkCentralItemIds);

		Set<LogicalNode> shrunkDesiredItems = new HashSet<LogicalNode>();
		shrunkDesiredItems.addAll(logicalGraph.getDesiredNodes());
		shrunkDesiredItems.retainAll(keep);
		SortedSet<XId> shrunkDesiredItemIds = new TreeSet<XId>();
		Iterators.addAll(Iterators.transform(shrunkDesiredItems.iterator(), NODE2ID_TRANSFORMER),
				shrunkDesiredItemIds);

		/* create graph with nodes (logical nodes + IDs) */
		LogicalGraph shrunkLogicalGraph = new LogicalGraph(logicalGraph.getMyBase(),
				shrunkCentralItemIds, shrunkDesiredItemIds);
		for (LogicalNode logicalNode : keep) {
			shrunkLogicalGraph.addLogicalNode(logicalNode);
		}

		/*
		 * add frontier nodes
		 * 
		 * TODO maybe rename isFrontier to hasMoreIncomingLinks, same for
		 * outgoing
		 * 
		 * TODO make in/out complete: never render opposite of frontier link
		 * 
		 * TODO 1. limit #links individually, no global lists -- then nodes need
		 * to indicate more lines are not displayed -> 2. always show X cards
		 * per node, more in diagram (square layout)
		 */
		final int maxFrontierNodesToShowPerNode = 9;
		// Adds up to about nine unkept neighbours per kept node as frontier nodes.
		for (LogicalNode logicalNode : keep) {
			LogicalNode sourceNode = logicalGraph.getNodeById(logicalNode.getItemId());
			for (LogicalNode next : Iterators.from(sourceNode.getLinkedNodes())) {
				if (!shrunkLogicalGraph.containsNode(next)) {
					LogicalNode nextNode = shrunkLogicalGraph.addLogicalNode(next);
					nextNode.markAsFrontier();
					// Checked in the unshrunk graph after each add; stops this node's frontier
					// additions.
					if (sourceNode.has_n_orMoreLinkedFrontierNodes(maxFrontierNodesToShowPerNode)) {
						break;
					}
				}
			}
		}

		/*
		 * TODO keep n node for frontier nodes only (to avoid frontier expansion
		 * etc.)
		 */
		/*
		 * Afterwards, from some Nodes there are too many frontier links.
		 * 
		 * Add new extra requirement: nodes with n or more outgoing links with
		 * remaining links globally maximal count / selected outgoing links
		 * balanced (proportional) / ensure display count for placeholders
		 * balanced
		 * 
		 * alt: not set a hard max#, but note for each node how many links are
		 * not drawn.
		 * 
		 * -> frontier nodes (i.e. nodes whose incoming links have not been
		 * fully rendered) may optionally be highlighted as active. they are
		 * nice but might overload the graph.
		 */
		/* count outgoing links */
		List<LogicalNode> nodes = Iterators.toList(shrunkLogicalGraph.getNodes().iterator());
		Set<LogicalNode> toDelete = new HashSet<LogicalNode>();
		for (LogicalNode logicalNode : nodes) {
			// Frontier nodes are never pruned here, only the frontier neighbours of kept nodes.
			if (logicalNode.isFrontier()) {
				// frontier nodes are left as they are
			} else {
				// drop linked frontier nodes beyond the per-node limit
				LogicalNode unshrunkNode = logicalGraph.getNodeById(logicalNode.getItemId());
				if (unshrunkNode.has_n_orMoreLinkedFrontierNodes(maxFrontierNodesToShowPerNode)) {
					int i = 0;
					Iterator<LogicalNode> it = unshrunkNode.getLinkedNodes();
					while (it.hasNext()) {
						LogicalNode unshrunkTargetNode = it.next();
						LogicalNode shrunkTargetNode = shrunkLogicalGraph
								.getNodeById(unshrunkTargetNode.getItemId());
						if (shrunkTargetNode != null && shrunkTargetNode.isFrontier()
								&& !toDelete.contains(shrunkTargetNode)) {
							// i stops at maxFrontierNodesToShowPerNode + 1, so ten frontier
							// neighbours are kept before deletion starts.
							if (i > maxFrontierNodesToShowPerNode) {
								toDelete.add(shrunkTargetNode);
							} else {
								i++;
							}
						}
					}
				}
			}
		}

		// Deleting after the scan keeps the node list stable while iterating.
		for (LogicalNode logicalNode : toDelete) {
			shrunkLogicalGraph.removeLogicalNode(logicalNode);
		}

		/* copy links among the preserved nodes */
		shrunkLogicalGraph.copyLinksFrom(logicalGraph, 1);

		/*-
		 * Would be nice: Show all links between two nodes in one, thick line
		 */

		return shrunkLogicalGraph;
	}
}
