package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.ICaptionEntry;
import de.dalsano.dwzmodel.graph.visual.IVisualGraph;
import de.dalsano.dwzmodel.graph.visual.IVisualLink;
import de.dalsano.dwzmodel.graph.visual.IVisualNode;
import de.dalsano.dwzmodel.graph.visual.VisualNodes;
import de.dalsano.json.JON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.index.impl.MapMapSetIndex;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Visual layer. Sits directly on top of the logical layer.
 *
 * It's mutable!
 */
public class VisualGraph implements IVisualGraph {

	private static final Logger log = LoggerFactory.getLogger(VisualGraph.class);

	private final List<ICaptionEntry> captionEntries = new ArrayList();

	private final Set<IVisualNode> centralNodes = new HashSet();

	/**
	 * Holds only the first visual node created for a logical node; later ones are still counted in
	 * nodes but not reachable here.
	 */
	private transient Map<LogicalNode, IVisualNode> logical2visualNode = new HashMap<LogicalNode, IVisualNode>();

	private final Set<IVisualLink> links = new HashSet();

	private final LogicalGraph logicalGraph;

	private final Set<IVisualNode> nodes = new HashSet<IVisualNode>();

	/*
	 * Finds a {@link Link} with subject resp. start of link = {@link Node} and
	 * pred = const.
	 */
	transient MapMapSetIndex<IVisualNode, XId, IVisualLink> s_p_2link = MapMapSetIndex.createWithSmallSets();

	public VisualGraph(LogicalGraph logicalGraph) {
		this.logicalGraph = logicalGraph;
	}

	/**
	 * Depends on updated {@link #s_p_2link} index.
	 *
	 * @param visualLink
	 *            non-null
	 *
	 * @return if the {@link IVisualLink} was actually added. False may be
	 *         returned if a different {@link IVisualLink} with the same
	 *         {@link LogicalLink} was already stored in this graph.
	 *
	 */
	public boolean addLink(IVisualLink visualLink) {
		// The index key is the effective start node, which already accounts for a reversed logical
		// link.
		IVisualNode startNode = visualLink.getStart();
		ITriple<XId, XId, XId> triple = visualLink.getLogicalLink().asTriple();

		// Links are equal when their logical links are equal, so a second visual link for the same
		// logical link is rejected here and kept out of links.
		boolean success = this.s_p_2link.index(startNode, triple.p(), visualLink);
		if(success) {
			this.links.add(visualLink);
		}
		return success;
	}

	public boolean containsNode(final IVisualNode node) {
		return this.nodes.contains(node);
	}

	public IVisualNode createAndAddNode(LogicalNode logicalNode, JON jsonAtts) {
		IVisualNode node = VisualFactory.createVisualNode(this, logicalNode, jsonAtts);
		// Added even when the logical node already has a visual node; that case only logs a
		// warning.
		this.nodes.add(node);
		IVisualNode v = this.logical2visualNode.get(logicalNode);
		if(v == null) {
			this.logical2visualNode.put(logicalNode, node);
		} else {
			// FIXME handle more than 1 Vnode per Lnode???
			log.warn("HE? " + logicalNode);
		}
		return node;
	}

	@Override
	public List<ICaptionEntry> getCaptions() {
		return this.captionEntries;
	}

	@Override
	public Set<IVisualNode> getCentralNodes() {
		return this.centralNodes;
	}

	@Override
	public Iterable<IVisualLink> getLinks() {
		return this.links;
	}

	/**
	 * Linear scan over all links, so cost grows with the number of links, not with the node's
	 * degree.
	 */
	public Set<IVisualLink> getLinksConnectedTo(final IVisualNode node) {
		Set<IVisualLink> links = Iterators.toSet(Iterators.filter(getLinks().iterator(), new IFilter<IVisualLink>() {
			@Override
			public boolean matches(IVisualLink link) {
				return link.getStart().equals(node) || link.getEnd().equals(node);
			}
		}));
		return links;
	}

	public LogicalGraph getLogicalGraph() {
		return this.logicalGraph;
	}

	@Override
	public int getNodeCount() {
		return this.nodes.size();
	}

	@Override
	public Iterable<IVisualNode> getNodes() {
		return this.nodes;
	}

	/**
	 * Depends on {@link #s_p_2link} index.
	 *
	 * @param visualLink
	 * @return true if it was actually contained and removed.
	 */
	public boolean removeLink(IVisualLink visualLink) {

		// Checks both ends against the logical-to-visual map; with assertions enabled, a link
		// whose node was created but not mapped fails here.
		assert this.logical2visualNode.values().contains(visualLink.getStart()) : "Link.start not found ("
				+ visualLink.getStart() + ") start of " + visualLink;
		assert this.logical2visualNode.values().contains(visualLink.getEnd()) : "found no end of " + visualLink;

		IVisualNode startNode = visualLink.getStart();
		ITriple<XId, XId, XId> t = visualLink.getLogicalLink().asTriple();
		boolean success = this.s_p_2link.deIndex(startNode, t.p(), visualLink);
		if(success) {
			this.links.remove(visualLink);
		}
		return success;
	}

	public void removeNode(final IVisualNode node) {
		// remove all links from/to it
		Set<IVisualLink> toBeRemoved = new HashSet<IVisualLink>();
		for(IVisualLink visualLink : getLinks()) {
			if(visualLink.getStart().equals(node) || visualLink.getEnd().equals(node)) {
				toBeRemoved.add(visualLink);
			}
		}
		for(IVisualLink visualLink : toBeRemoved) {
			removeLink(visualLink);
		}
		// remove node itself
		this.nodes.remove(node);
		for(LogicalNode logicalNode : node.getLogicalNodes()) {
			// Removes the mapping only if it points at this node, so another visual node mapped
			// for the same logical node is left alone.
			if(node.equals(this.logical2visualNode.get(logicalNode))) {
				this.logical2visualNode.remove(logicalNode);
			}
		}
	}

	/**
	 * @return a sorted list of the nodes: nodes with few connections first,
	 *         nodes with many connections or marked nodes last
	 */
	public List<IVisualNode> sortMostBoringNodesFirst() {
		// Counts are recomputed first because they are not maintained on add or remove.
		updateLinkCounts();
		List<IVisualNode> list = new ArrayList<IVisualNode>(this.nodes.size());
		list.addAll(this.nodes);
		Collections.sort(list, new Comparator<IVisualNode>() {
			@Override
			public int compare(final IVisualNode a, final IVisualNode b) {
				// Being marked weighs the same as one extra link; a marked node with 2 links ties
				// with an unmarked node with 3.
				int markA = VisualNodes.isMarked(a) ? 1 : 0;
				int markB = VisualNodes.isMarked(b) ? 1 : 0;
				int i = a.getLinkCount() + markA - (b.getLinkCount() + markB);
				if(i != 0) {
					// most connections / selected last
					return i;
				}
				// Ties are left as equal, so their order is whatever the stable sort got from the
				// hash set.
				return 0;
			}
		});
		return list;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("=== VisualGraph\n");
		b.append("central: " + getCentralNodes() + "\n");
		b.append("id2node: ");
		for(Map.Entry<LogicalNode, IVisualNode> e : this.logical2visualNode.entrySet()) {
			b.append("\n  " + e.getKey() + " -> " + e.getValue().getPrimaryLogicalNode().getBaseEntity().getId() + " ");
		}
		b.append("\n");
		b.append("nodes: ");
		for(IVisualNode visualNode : getNodes()) {
			b.append("\n" + visualNode.toString());
		}
		b.append("\n");
		b.append("links: ");
		for(IVisualLink visualLink : getLinks()) {
			b.append("\n" + visualLink.toString());
		}
		return b.toString();
	}

	/**
	 * Recomputes the link count of every node from the current links.
	 */
	void updateLinkCounts() {
		// Reset first so repeated calls don't accumulate counts.
		for(IVisualNode node : getNodes()) {
			node.setLinkCount(0);
		}
		for(IVisualLink link : this.links) {
			IVisualNode start = link.getStart();
			// A self-loop increments the same node twice, counting as 2.
			start.setLinkCount(start.getLinkCount() + 1);
			IVisualNode end = link.getEnd();
			end.setLinkCount(end.getLinkCount() + 1);
		}
	}

	public IVisualNode getVisualByLogicalNode(final LogicalNode logicalNode) {
		return this.logical2visualNode.get(logicalNode);
	}

}
