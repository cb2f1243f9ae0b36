package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.logical.LogicalLink;
import de.dalsano.dwzmodel.graph.visual.IVisualLink;
import de.dalsano.dwzmodel.graph.visual.IVisualNode;
import de.dalsano.json.JON;

/**
 * Identity is the logical link alone: two visual links over the same logical link are equal
 * whatever their end nodes.
 */
class VisualLink extends VisualEntity implements IVisualLink {

	private final LogicalLink logicalLink;
	private final IVisualNode source;
	private final IVisualNode target;

	/**
	 * @param graph
	 * @param link
	 *            links to this logical link
	 * @param source
	 *            is the local source node for this link (may be in- or outgoing
	 *            link, doesn't matter)
	 * @param target
	 *            is the local target node for this link (may be in- or outgoing
	 *            link, doesn't matter)
	 * @param jsonAttributes
	 */
	public VisualLink(VisualGraph graph, LogicalLink link, IVisualNode source, IVisualNode target, JON jsonAttributes) {
		super(graph);
		this.logicalLink = link;
		this.source = source;
		this.target = target;

		// Attributes are copied into this link's own JON, so later changes to the passed object
		// don't show up here.
		if(jsonAttributes != null) {
			this.jsonAttributes.putAll(jsonAttributes);
		}
	}

	@Override
	public VisualType getVisualType() {
		return VisualType.Link;
	}

	@Override
	public int hashCode() {
		return this.logicalLink.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		if(o instanceof IVisualLink) {
			return ((IVisualLink)o).getLogicalLink().equals(this.logicalLink);
		}
		return false;
	}

	@Override
	public String toString() {
		return "[VLINK '" + this.source.getPrimaryLogicalNode().getBaseEntity().getId() + "'->'"
				+ this.target.getPrimaryLogicalNode().getBaseEntity().getId() + "'] " + this.logicalLink + " ATTS="
				+ this.jsonAttributes;
	}

	@Override
	public LogicalLink getLogicalLink() {
		return this.logicalLink;
	}

	@Override
	public IVisualNode getStart() {
		// source and target are stored as passed; direction is decided only here from the logical
		// link, so start and end swap when it is reversed.
		if(this.logicalLink.isReversed()) {
			return this.target;
		} else {
			return this.source;
		}
	}

	@Override
	public IVisualNode getEnd() {
		if(this.logicalLink.isReversed()) {
			return this.source;
		} else {
			return this.target;
		}
	}

	@Override
	public IVisualNode getOtherEnd(final IVisualNode visualNode) {
		// Compares by identity, not equals; passing an equal but distinct node falls to the else
		// branch and trips the assertion.
		if(getStart() == visualNode) {
			return getEnd();
		} else {
			assert getEnd() == visualNode;
			return getStart();
		}
	}

}
