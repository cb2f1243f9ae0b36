package de.dalsano.dwzmodel.graph.visual.impl;

import com.google.common.collect.Sets;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.IVisualNode;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.content.UriFormatter;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;

import org.fest.util.Collections;
import org.xydra.base.XId;

/**
 * Equality and hashCode use only the primary (smallest) logical node.
 */
class VisualNode extends VisualEntity implements IVisualNode {

	private int linkCount = 0;

	/*
	 * A visual node may represent a set of logical nodes
	 */
	private final SortedSet<LogicalNode> logicalNodes;

	/**
	 * @param graph
	 * @param logicalNode
	 * @param jsonAttributes
	 *            may be null
	 */
	public VisualNode(VisualGraph graph, LogicalNode logicalNode, JON jsonAttributes) {
		super(graph);
		// The sorted set makes first() the primary node, so logical nodes must be mutually
		// comparable.
		this.logicalNodes = Sets.newTreeSet(Collections.list(logicalNode));
		if(jsonAttributes != null) {
			this.jsonAttributes.putAll(jsonAttributes);
		}
	}

	/**
	 * @param graph
	 * @param logicalNodes
	 * @param jsonAttributes
	 *            may be null
	 */
	public VisualNode(VisualGraph graph, Collection<LogicalNode> logicalNodes, JON jsonAttributes) {
		super(graph);
		// An empty collection gives an empty set, and getPrimaryLogicalNode then throws because
		// first() has nothing to return.
		this.logicalNodes = Sets.newTreeSet(logicalNodes);
		if(jsonAttributes != null) {
			this.jsonAttributes.putAll(jsonAttributes);
		}
	}

	public boolean contains(final XId id) {
		for(LogicalNode logicalNode : getLogicalNodes()) {
			if(logicalNode.getBaseEntity().getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public VisualType getVisualType() {
		return VisualType.Node;
	}

	@Override
	public int hashCode() {
		// Based on the primary logical node only, matching equals.
		return getPrimaryLogicalNode().hashCode();
	}

	@Override
	public LogicalNode getPrimaryLogicalNode() {
		return this.logicalNodes.first();
	}

	@Override
	public boolean equals(final Object o) {
		if(o instanceof VisualNode) {
			return ((VisualNode)o).getPrimaryLogicalNode().equals(getPrimaryLogicalNode());
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[NODE " + getPrimaryLogicalNode() + "]==" + this.logicalNodes);
		return b.toString();
	}

	@Override
	public int getLinkCount() {
		return this.linkCount;
	}

	@Override
	public void setLinkCount(int i) {
		this.linkCount = i;
	}

	@Override
	public SortedSet<LogicalNode> getLogicalNodes() {
		return this.logicalNodes;
	}

	/**
	 * @return single label, or if we represent multiple logical nodes, a string
	 *         listing the labels of them.
	 */
	public String getLabel() {
		if(this.logicalNodes.size() == 1) {
			return getPrimaryLogicalNode().getLabel();
		} else {
			// delegate to logical
			StringBuilder b = new StringBuilder();
			Iterator<LogicalNode> it = this.logicalNodes.iterator();
			while(it.hasNext()) {
				LogicalNode logicalNode = it.next();
				String label = logicalNode.getLabel();
				b.append(label);
				if(it.hasNext()) {
					// Separator goes only between labels; two nodes labelled A and B give "A / B"
					// before shortening.
					b.append(" / ");
				}
			}
			// The joined labels are shortened using the logical graph's namespaces; a single label
			// is returned unshortened.
			return UriFormatter.toShortAndRelevantString(b.toString(), getGraph().getLogicalGraph().getNamespaces(), true);
		}
	}

}
