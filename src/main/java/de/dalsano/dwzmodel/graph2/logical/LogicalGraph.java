package de.dalsano.dwzmodel.graph2.logical;

import com.google.common.collect.Sets;

import de.dalsano.mybase.model.api.IMyBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.base.XId;
import org.xydra.index.impl.TripleUtils;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Essential parts of the model that will form the graph.
 * 
 * TODO are desired items indeed connected to central Items?
 * 
 */
public class LogicalGraph {
	
	/**
	 * Result of exploring a node or a link.
	 * 
	 */
	private static class ExplorationResult {
		
		/**
		 * Used when the node budget stops a link from being followed, so the node does not count
		 * as fully explored.
		 */
		static ExplorationResult createNothingFoundAndNothingExplored() {
			return new ExplorationResult(false, false);
		}
		
		public static ExplorationResult createNothingFoundFullyExplored() {
			return new ExplorationResult(false, true);
		}
		
		private boolean foundMoreLinks = false;
		
		private boolean fullyExplored = false;
		
		public ExplorationResult(boolean foundMoreLinks, boolean fullyExplored) {
			this.foundMoreLinks = foundMoreLinks;
			this.fullyExplored = fullyExplored;
		}
		
		public void updateWith(ExplorationResult subResult) {
			this.foundMoreLinks |= subResult.foundMoreLinks;
			// A node is fully explored only if every one of its links was.
			this.fullyExplored &= subResult.fullyExplored;
		}
		
	}
	
	private static final Logger log = LoggerFactory.getLogger(LogicalGraph.class);
	
	/**
	 * @param logicalGraph
	 * @param frontierNode
	 * @param maxDepth
	 * @param nextFrontier
	 *            add all yet unexplored frontier nodes to next Frontier
	 * @return true iff any new links (new labels/relation types or new nodes)
	 *         were found
	 */
	private static boolean exploreFrontier_1_Node(LogicalGraph logicalGraph,
			LogicalNode frontierNode, int maxDepth, int maxTotalNodes,
			Set<LogicalNode> nextFrontier) {
		XId entityId = frontierNode.getItemId();
		log.trace("Explore node " + entityId);
		int depth = frontierNode.getDepth();
		// -1 means no limit. Nodes at or beyond maxDepth are not expanded and are not marked fully
		// explored.
		if(maxDepth != -1 && depth >= maxDepth) {
			return false;
		}
		// Budget counts fully explored nodes, not all created nodes.
		if(maxTotalNodes != -1 && logicalGraph.getFullyExploredNodeCount() >= maxTotalNodes) {
			return false;
		}
		ExplorationResult nodeResult = ExplorationResult.createNothingFoundFullyExplored();
		
		/* query all links from and to the node */
		Iterator<ITriple<XId, XId, XId>> forwardIt = logicalGraph.myBase.infModel().getTriples(entityId, null, null);
		while(forwardIt.hasNext()) {
			ITriple<XId, XId, XId> triple = forwardIt.next();
			log.trace("  Explore fwd " + triple);
			
			ExplorationResult linkResult = exploreFrontier_2_Link(logicalGraph, frontierNode, triple,
					depth, maxTotalNodes, false, nextFrontier);
			nodeResult.updateWith(linkResult);
		}
		
		// Incoming triples are explored too, so links are found from either end.
		Iterator<ITriple<XId, XId, XId>> backwardIt = logicalGraph.myBase
				.infModel().getTriples(null, null, entityId);
		while(backwardIt.hasNext()) {
			ITriple<XId, XId, XId> triple = backwardIt.next();
			log.trace("  Explore bck " + triple);
			
			ExplorationResult linkResult = exploreFrontier_2_Link(logicalGraph, frontierNode, triple,
					depth, maxTotalNodes, true, nextFrontier);
			nodeResult.updateWith(linkResult);
		}
		if(nodeResult.fullyExplored) {
			logicalGraph.fullyExploredNodes.add(frontierNode);
		}
		// Drives the outer loop: exploration stops once no node finds a new link or relation type.
		return nodeResult.foundMoreLinks;
	}
	
	/**
	 * @param logicalGraph
	 * @param frontierNode
	 * @param triple
	 * @param depth
	 * @param maxTotalNodes
	 * @param backwards
	 *            false: source == frontier node
	 * @param nextFrontier
	 * @return a result that has found more links iff a new link or relation
	 *         type was found
	 */
	// TODO maybe in LogicalNode?
	private static ExplorationResult exploreFrontier_2_Link(
			LogicalGraph logicalGraph, LogicalNode frontierNode,
			ITriple<XId, XId, XId> triple, int depth, int maxTotalNodes,
			boolean backwards, Set<LogicalNode> nextFrontier) {
		XId otherEndId = TripleUtils.getOtherEnd(frontierNode.getItemId(), triple);
		LogicalNode otherEndNode = logicalGraph.id2logicalNode.get(otherEndId);
		
		if(otherEndNode == null) {
			// Unknown neighbours are only created while the budget allows; known ones are always
			// linked.
			if(maxTotalNodes != -1 && logicalGraph.getFullyExploredNodeCount() >= maxTotalNodes) {
				return ExplorationResult.createNothingFoundAndNothingExplored();
			} else {
				// New neighbour sits one step further out than the node that found it.
				otherEndNode = logicalGraph.getOrCreateLogicalNode(otherEndId, depth + 1);
				nextFrontier.add(otherEndNode);
			}
		}
		
		boolean newLink = false;
		if(backwards) {
			LogicalLinkContainer link = frontierNode.getIncomingLinkFrom(otherEndNode);
			if(link == null) {
				indexLogicalLink(otherEndNode, triple.p(), frontierNode);
				newLink = true;
			} else {
				// True only if this relation type was not yet on the existing link.
				newLink = link.addRelationType(triple.p());
			}
		} else {
			LogicalLinkContainer link = frontierNode.getOutgoingLinkTo(otherEndNode);
			if(link == null) {
				indexLogicalLink(frontierNode, triple.p(), otherEndNode);
				newLink = true;
			} else {
				newLink = link.addRelationType(triple.p());
			}
		}
		return new ExplorationResult(newLink, true);
	}
	
	private final SortedSet<LogicalNode> centralNodes;
	
	private final SortedSet<LogicalNode> desiredNodes;
	
	private final Set<LogicalNode> fullyExploredNodes;
	
	/* TODO marker flags: min depth and max complete depth */
	
	private final Map<XId, LogicalNode> id2logicalNode;
	
	/* TODO maybe also index logical nodes as start of logical links,
	 * e.g. if 1 triple forms a link between two nodes */
	
	private final IMyBase myBase;
	
	/**
	 * Central ids are processed first, so an id in both sets yields one shared node at depth 0.
	 */
	public LogicalGraph(IMyBase myBase, SortedSet<XId> centralItemIds,
			SortedSet<XId> desiredItemIds) {
		this.id2logicalNode = new HashMap<XId, LogicalNode>();
		this.myBase = myBase;
		this.centralNodes = new TreeSet<LogicalNode>();
		this.desiredNodes = new TreeSet<LogicalNode>();
		this.fullyExploredNodes = new HashSet<LogicalNode>();
		
		for(XId centralId : centralItemIds) {
			LogicalNode logicalNode = getOrCreateLogicalNode(centralId, 0);
			this.centralNodes.add(logicalNode);
		}
		
		for(XId desiredId : desiredItemIds) {
			LogicalNode logicalNode = getOrCreateLogicalNode(desiredId, 0);
			this.desiredNodes.add(logicalNode);
		}
		
	}
	
	public boolean containsNode(LogicalNode node) {
		return this.id2logicalNode.containsKey(node.getItemId());
	}
	
	/**
	 * Copy the links from fromLogicalGraph that connect already existing
	 * {@link LogicalNode}s of this graph
	 * 
	 * @param fromLogicalGraph
	 * @param depth
	 */
	public void copyLinksFrom(LogicalGraph fromLogicalGraph, int depth) {
		// Only links whose two ends already exist here are copied; no new nodes are created by
		// this.
		for(LogicalLinkContainer fromLink : Iterators.from(fromLogicalGraph.getOutgoingLinks())) {
			XId sourceId = fromLink.getSource().getItemId();
			XId targetId = fromLink.getTarget().getItemId();
			if(this.id2logicalNode.containsKey(sourceId)
					&& this.id2logicalNode.containsKey(targetId)) {
				// Both nodes exist, so this only lowers their depth if the given depth is smaller.
				LogicalNode source = getOrCreateLogicalNode(sourceId, depth);
				LogicalNode target = getOrCreateLogicalNode(targetId, depth);
				for(XId p : fromLink.getRelationTypes()) {
					indexLogicalLink(source, p, target);
				}
			}
		}
	}
	
	public Set<LogicalNode> createInitialFrontier() {
		Set<LogicalNode> frontierNodes = new HashSet<LogicalNode>();
		frontierNodes.addAll(getCentralNodes());
		frontierNodes.addAll(getDesiredNodes());
		return frontierNodes;
	}
	
	/**
	 * @param maxDepth
	 *            limit for exploration from any of the frontier nodes. -1 for
	 *            no limit.
	 * @param maxTotalNodes
	 *            limit for number of nodes to be fully explored. -1 for no
	 *            limit.
	 */
	public Set<LogicalNode> exploreFrontier_old(Set<LogicalNode> currentFrontier, int maxDepth,
			int maxTotalNodes) {
		boolean exploreMore = true;
		Set<LogicalNode> lastFrontier = Sets.newHashSet(currentFrontier);
		Set<LogicalNode> nextFrontier = Sets.newHashSet();
		// Each pass explores one frontier ring; nodes found in it form the next ring.
		while(exploreMore) {
			exploreMore = false;
			log.trace("Frontier: " + lastFrontier);
			for(LogicalNode frontierNode : lastFrontier) {
				exploreMore |= exploreFrontier_1_Node(this, frontierNode, maxDepth, maxTotalNodes,
						nextFrontier);
			}
			lastFrontier = Sets.newHashSet(nextFrontier);
			nextFrontier.clear();
		}
		// The loop ends only after nextFrontier was cleared, so this always returns an empty set.
		return nextFrontier;
	}
	
	/**
	 * maxTotalNodes > centralNodes.size() would make most sense
	 * 
	 * What about relation types? prefer shortest paths? min number of Nodes to
	 * wire something together? -> Set Cover
	 * 
	 * @param currentFrontier
	 * @param maxDepth
	 *            limit for exploration from any of the frontier nodes. -1 for
	 *            no limit.
	 * @param maxTotalNodes
	 *            limit for number of nodes to be fully explored. -1 for no
	 *            limit.
	 */
	public Set<LogicalNode> exploreFrontier_v2(Set<LogicalNode> currentFrontier, int maxDepth,
			int maxTotalNodes) {
		boolean exploreMore = true;
		Set<LogicalNode> lastFrontier = Sets.newHashSet(currentFrontier);
		Set<LogicalNode> nextFrontier = Sets.newHashSet();
		while(exploreMore) {
			exploreMore = false;
			log.trace("Frontier: " + lastFrontier);
			for(LogicalNode frontierNode : lastFrontier) {
				exploreMore |= exploreFrontier_1_Node(this, frontierNode, maxDepth, maxTotalNodes,
						nextFrontier);
			}
			lastFrontier = Sets.newHashSet(nextFrontier);
			nextFrontier.clear();
		}
		// Always empty after the loop; see the same pattern in the older variant.
		return nextFrontier;
	}
	
	public SortedSet<LogicalNode> getCentralNodes() {
		return this.centralNodes;
	}
	
	public SortedSet<LogicalNode> getDesiredNodes() {
		return this.desiredNodes;
	}
	
	public int getFullyExploredNodeCount() {
		return this.fullyExploredNodes.size();
	}
	
	public Iterator<LogicalLinkContainer> getOutgoingLinks() {
		return Iterators
				.cascade(this.id2logicalNode.values().iterator(),
						new ITransformer<LogicalNode, Iterator<LogicalLinkContainer>>() {
							
							@Override
							public Iterator<LogicalLinkContainer> transform(LogicalNode in) {
								return in.getOutgoingLinks().iterator();
							}
						});
	}
	
	public IMyBase getMyBase() {
		return this.myBase;
	}
	
	public LogicalNode getNodeById(XId itemId) {
		return this.id2logicalNode.get(itemId);
	}
	
	public int getNodeCount() {
		return this.id2logicalNode.values().size();
	}
	
	public Iterable<LogicalNode> getNodes() {
		return this.id2logicalNode.values();
	}
	
	/**
	 * @param itemId
	 *            may refer to an item that is not yet in the model of
	 *            myBase
	 * @param depth
	 *            0 for central and desired items; an existing node keeps the
	 *            smaller depth
	 * @return an existing or newly created {@link LogicalNode}
	 */
	private LogicalNode getOrCreateLogicalNode(XId itemId, int depth) {
		LogicalNode logicalNode = this.id2logicalNode.get(itemId);
		if(logicalNode == null) {
			logicalNode = new LogicalNode(this, itemId, depth);
			this.id2logicalNode.put(itemId, logicalNode);
		} else {
			// An existing node keeps the smaller depth.
			logicalNode.setDepth(Math.min(logicalNode.getDepth(), depth));
		}
		return logicalNode;
	}
	
	private static void indexLogicalLink(LogicalNode source, XId p, LogicalNode target) {
		if(log.isTraceEnabled()) {
			log.trace("Index link [" + source.getItemId() + "]-[" + p + "]->[" + target.getItemId()
					+ "]");
		}
		// A self-loop is indexed once, not as both outgoing and incoming.
		if(source.equals(target)) {
			source.indexSelfLink(p);
		} else {
			source.indexOutgoingLink(p, target);
			target.indexIncomingLink(source, p);
		}
	}
	
	public boolean isFullyExplored(LogicalNode logicalNode) {
		return this.fullyExploredNodes.contains(logicalNode);
	}
	
	public void markFullyExploredNodes(LogicalGraph beforeShrinking) {
		for(LogicalNode node : getNodes()) {
			boolean fully = true;
			LogicalNode beforeNode = beforeShrinking.getNodeById(node.getItemId());
			// Assumes every node of this graph also exists in beforeShrinking.
			Iterator<LogicalNode> beforeLinkedIt = beforeNode.getLinkedNodes();
			while(beforeLinkedIt.hasNext()) {
				LogicalNode beforeLinked = beforeLinkedIt.next();
				// A node counts as fully explored only if all of its former neighbours survived.
				if(!this.id2logicalNode.containsKey(beforeLinked.getItemId())) {
					fully = false;
					break;
				}
			}
			
			if(fully) {
				this.fullyExploredNodes.add(node);
			} else {
				log.trace("Remains frontier");
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for(LogicalNode node : getNodes()) {
			b.append(node.toString() + "\n");
		}
		return b.toString();
	}
	
	/**
	 * @return a string containing the number of central, desired, fully
	 *         explored and total {@link LogicalNode}s
	 */
	public String getStats() {
		return "central=" + this.centralNodes.size() + "; desired=" + this.desiredNodes.size()
				+ "; explored=" + this.fullyExploredNodes.size() + "; total="
				+ this.id2logicalNode.size();
	}
	
	/**
	 * TODO maybe replace with getOrCreateLogicalNode
	 * 
	 * @param logicalNode
	 */
	public LogicalNode addLogicalNode(LogicalNode logicalNode) {
		LogicalNode node = getOrCreateLogicalNode(logicalNode.getItemId(), logicalNode.getDepth());
		// Non-frontier nodes of the source graph are fully explored here too.
		if(!logicalNode.isFrontier()) {
			this.fullyExploredNodes.add(node);
		}
		return node;
	}
	
	/**
	 * @param logicalNode
	 */
	public void removeLogicalNode(LogicalNode logicalNode) {
		// The node must be the instance registered under its id.
		assert getNodeById(logicalNode.getItemId()) == logicalNode;
		// deregister all outgoing links
		Iterator<LogicalNode> it = logicalNode.getLinkedNodes();
		while(it.hasNext()) {
			LogicalNode targetNode = it.next();
			targetNode.deIndexIncomingLinks(logicalNode);
		}
		this.id2logicalNode.remove(logicalNode.getItemId());
		this.fullyExploredNodes.remove(logicalNode);
		this.centralNodes.remove(logicalNode);
		this.desiredNodes.remove(logicalNode);
	}
	
}
