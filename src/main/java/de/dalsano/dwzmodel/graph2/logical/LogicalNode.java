package de.dalsano.dwzmodel.graph2.logical;

import de.dalsano.itemset.IItem;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.impl.MapIndex;
import org.xydra.index.iterator.Iterators;

/**
 * A node in the logical graph is an {@link IItem} which can be fully explored for graph layout or partially explored to just show its immediate neighborhood
 * when the user hovers over it. A node tries to manage links efficiently.
 *
 */
public class LogicalNode extends LogicalEntity implements Comparable<LogicalNode> {

	/**
	 * depth from central node; initially set to -1
	 */
	private int depth = -1;

	/**
	 * All incoming links
	 */
	private final MapIndex<LogicalNode, LogicalLinkContainer> incomingLinksBySource = new MapIndex<LogicalNode, LogicalLinkContainer>();

	/**
	 * Link between the same node
	 */
	private final LogicalLinkContainer selfLinks;

	/**
	 * The referenced item
	 */
	private final XId itemId;

	/**
	 * If the node is explicitly marked as frontier. In any case, frontier can also result when not all links have been explored - see
	 * {@link #isFrontier()}.
	 */
	private boolean markedAsFrontier = false;

	/**
	 * All outgoing links
	 */
	private final MapIndex<LogicalNode, LogicalLinkContainer> outgoingLinksByTarget = new MapIndex<LogicalNode, LogicalLinkContainer>();

	/**
	 * @param logicalGraph
	 * @param itemId
	 * @param depth
	 */
	LogicalNode(LogicalGraph logicalGraph, XId itemId, int depth) {
		super(logicalGraph);
		this.itemId = itemId;
		// Self links are kept in a separate container created up front, so they never show up in
		// the incoming or outgoing indexes or in the link count.
		this.selfLinks = new LogicalLinkContainer(getLogicalGraph(), this, this);
		this.depth = depth;
	}

	@Override
	public int compareTo(LogicalNode o) {
		// Nodes compare by item id only, which matches equals and hashCode below.
		return this.itemId.compareTo(o.itemId);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LogicalNode && ((LogicalNode) other).getItemId().equals(getItemId());
	}

	public int getDepth() {
		return this.depth;
	}

	public LogicalLinkContainer getIncomingLinkFrom(LogicalNode source) {
		return this.incomingLinksBySource.lookup(source);
	}

	public void deIndexIncomingLinks(LogicalNode sourceNode) {
		this.incomingLinksBySource.deIndex(sourceNode);
	}

	public Iterable<LogicalLinkContainer> getIncomingLinks() {
		return this.incomingLinksBySource;
	}

	public LogicalLinkContainer getSelfLinks() {
		return this.selfLinks;
	}

	public IItem getItem() {
		return getLogicalGraph().getMyBase().itemSet().getItemById(this.itemId);
	}

	public XId getItemId() {
		return this.itemId;
	}

	/**
	 * @return the number of incoming and outgoing links (without duplicates be each pair)
	 */
	public int getLinkCount() {
		// Counts neighbour pairs, not relation types: a node that is both a source and a target of
		// the same neighbour is counted twice here.
		return this.incomingLinksBySource.size() + this.outgoingLinksByTarget.size();
	}

	/**
	 * @return this node's neighbor nodes, each one exactly one
	 */
	@SuppressWarnings("unchecked")
	public Iterator<LogicalNode> getLinkedNodes() {
		// A neighbour that is reached by both an incoming and an outgoing link appears only once
		// in the result.
		return Iterators.distinct(Iterators.concat(this.incomingLinksBySource.keyIterator(), this.outgoingLinksByTarget.keyIterator()));
	}

	/**
	 * This uses early exits.
	 *
	 * @param n
	 * @return true if this node has at least n neighboring nodes which can present frontier items (which are only day time or months, or for which we can skip
	 *         further exploration for other reasons
	 */
	public boolean has_n_orMoreLinkedFrontierNodes(int n) {
		// Quick exit: there can never be more frontier neighbours than linked pairs. For n of zero
		// or less the loop still runs and returns true on the first neighbour, but returns false
		// if there are no neighbours.
		if(n > getLinkCount())
			return false;
		int linkedFrontierNodesCount = 0;
		Iterator<LogicalNode> it = getLinkedNodes();
		while(it.hasNext()) {
			LogicalNode linkedLogicalNode = it.next();
			if(linkedLogicalNode.isFrontier()) {
				linkedFrontierNodesCount++;
			}
			if(linkedFrontierNodesCount >= n)
				return true;
		}
		return false;
	}

	public Iterable<LogicalLinkContainer> getOutgoingLinks() {
		return this.outgoingLinksByTarget;
	}

	public LogicalLinkContainer getOutgoingLinkTo(LogicalNode target) {
		return this.outgoingLinksByTarget.lookup(target);
	}

	@Override
	public int hashCode() {
		return this.itemId.hashCode();
	}

	/**
	 * @param source
	 * @param p relationType
	 */
	void indexIncomingLink(LogicalNode source, XId p) {
		// Several relation types from the same source share one container, which keeps a single
		// link object per ordered node pair.
		LogicalLinkContainer linkContainer = this.incomingLinksBySource.lookup(source);
		if(linkContainer == null) {
			linkContainer = new LogicalLinkContainer(getLogicalGraph(), source, this);
			this.incomingLinksBySource.index(source, linkContainer);
		}
		linkContainer.addRelationType(p);
	}

	/**
	 * @param p
	 * @param target
	 */
	void indexOutgoingLink(XId p, LogicalNode target) {
		LogicalLinkContainer linkContainer = this.outgoingLinksByTarget.lookup(target);
		if(linkContainer == null) {
			linkContainer = new LogicalLinkContainer(getLogicalGraph(), this, target);
			this.outgoingLinksByTarget.index(target, linkContainer);
		}
		linkContainer.addRelationType(p);
	}

	void indexSelfLink(XId p) {
		this.selfLinks.addRelationType(p);
	}

	/**
	 * A frontier item is not expanded in the graph layout (but it can be shown in partial graph layout). A node is frontier if it is declared so explicitly
	 * (e.g. days and months) or if it is implicitly frontier by not being fully explored (yet) for whatever reasons (e.g. no enough time).
	 *
	 * @return true if this node should be exploredToDepth no further when laying out a {@link LogicalGraph}
	 */
	public boolean isFrontier() {
		// A node that is not marked as frontier becomes non-frontier once the graph reports it as
		// fully explored.
		return this.markedAsFrontier || !getLogicalGraph().isFullyExplored(this);
	}

	/**
	 * Mark an item as frontier (even though the logical graph might see it as fully explored)
	 */
	public void markAsFrontier() {
		this.markedAsFrontier = true;
	}

	/**
	 * @param depth
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	public String toString() {
		// The suffix after the depth is "|" for a frontier node and "*" for a node that is not
		// frontier.
		return "[" + this.itemId.toString() + "]" + this.depth + (isFrontier() ? "|" : "*");
	}

}
