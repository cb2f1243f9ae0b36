package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph2.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph2.logical.LogicalNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.base.XId;
import org.xydra.index.impl.TripleSetIndexImpl;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Topology, layout and rendering of a {@link LogicalGraph}.
 *
 *
 */
public class VisualGraph {

	/**
	 * Captions keep the order in which they were created and are not deduplicated.
	 */
	private final List<CaptionEntry> captionEntries = new ArrayList<CaptionEntry>();

	/**
	 * Subset of the logical nodes labeled as central and which are to be arranged around the center of the layout
	 */
	private final SortedSet<VisualNode> centralNodes = new TreeSet<VisualNode>();

	/**
	 * Indexing all links to find pairs (links between the same nodes are aggregated)s
	 */
	private final TripleSetIndexImpl<VisualNode, XId, VisualNode, VisualLink> linkIndex = new TripleSetIndexImpl<VisualNode, XId, VisualNode, VisualLink>();

	private final Map<LogicalNode, VisualNode> logical2visualNodes = new HashMap<LogicalNode, VisualNode>();

	/**
	 * the {@link LogicalGraph} portion which is given to the visualizer, i.e. {@link VisualGraph}
	 */
	private final LogicalGraph logicalGraph;

	/**
	 * All links kept in a SortedSet (probably on SN_TYPENAME and thus similar on `type` or `name` relations for aggregating links) to keep the IDs
	 * deterministic; use {@link #linkIndex} to look them up by their pair
	 */
	private final SortedSet<VisualLink> visualLinks = new TreeSet<VisualLink>();

	/**
	 * @param logicalGraph
	 */
	public VisualGraph(LogicalGraph logicalGraph) {
		this.logicalGraph = logicalGraph;
		// Central nodes are created as visual nodes in advance, so they are present even if no
		// link touches them.
		for(LogicalNode centralLogicalNode : logicalGraph.getCentralNodes()) {
			VisualNode centralVisualNode = getOrCreateNode(centralLogicalNode);
			this.centralNodes.add(centralVisualNode);
		}
	}

	public CaptionEntry createCaption(VisualType visualType, String label) {
		CaptionEntry captionEntry = new CaptionEntry(visualType, label);
		this.captionEntries.add(captionEntry);
		return captionEntry;
	}

	public VisualLink createLink(LogicalNode logicalSource, XId relationType, LogicalNode logicalTarget) {
		VisualNode visualSource = getOrCreateNode(logicalSource);
		VisualNode visualTarget = getOrCreateNode(logicalTarget);
		return createLink(visualSource, relationType, visualTarget);
	}

	public VisualLink createLink(VisualNode visualSource, XId relationType, VisualNode visualTarget) {
		// A new link object is created on every call. Whether a second identical triple is kept
		// depends on how VisualLink orders in the sorted set and on what the index does with
		// duplicates.
		VisualLink visualLink = new VisualLink(this, visualSource, relationType, visualTarget);
		// Links are held both in the sorted set, which gives a deterministic order, and in the
		// triple index, which gives lookup by node pair; both must be updated together.
		this.visualLinks.add(visualLink);
		this.linkIndex.index(visualSource, relationType, visualTarget, visualLink);
		return visualLink;
	}

	public VisualNode getOrCreateNode(LogicalNode logicalNode) {
		VisualNode visualNode = this.logical2visualNodes.get(logicalNode);
		if(visualNode == null) {
			// Exactly one visual node per logical node, keyed by the logical node's equality,
			// which is its item id.
			visualNode = new VisualNode(this, logicalNode);
			this.logical2visualNodes.put(logicalNode, visualNode);
		}
		return visualNode;
	}

	public Iterable<CaptionEntry> getCaptions() {
		return this.captionEntries;
	}

	public SortedSet<VisualNode> getCentralNodes() {
		return this.centralNodes;
	}

	/**
	 * @return all links between two nodes indexed over the tripe s, p, o
	 */
	public TripleSetIndexImpl<VisualNode, XId, VisualNode, VisualLink> getLinkIndex() {
		return this.linkIndex;
	}

	/**
	 * @return an iterable over all links in this graph
	 */
	public Iterable<VisualLink> getLinks() {
		return this.visualLinks;
	}

	public LogicalGraph getLogicalGraph() {
		return this.logicalGraph;
	}

	public int getNodeCount() {
		return this.logical2visualNodes.values().size();
	}

	/**
	 * @return an iterable over all nodes contains in this graph
	 */
	public Iterable<VisualNode> getNodes() {
		return this.logical2visualNodes.values();
	}

	public VisualNode getVisualByLogicalNode(LogicalNode logicalNode) {
		return this.logical2visualNodes.get(logicalNode);
	}

	public void remove(VisualLink visualLink) {
		this.visualLinks.remove(visualLink);
		// Removes the link from both structures so that the set and the index stay in step.
		this.linkIndex.deIndex(visualLink.getSource(), visualLink.getRelationType(), visualLink.getTarget(), visualLink);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(this.linkIndex.toString());
		return b.toString();
	}

	private static final Logger log = LoggerFactory.getLogger(VisualGraph.class);

	/**
	 * Dump content to log.
	 **/
	public void dump() {
		VisualGraph.log.info(toString());
	}

}
