package de.dalsano.dwzmodel.graph2.logical;

import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.base.XId;

/**
 * Logical links can be merged when overlapping, thus the {@link LogicalLinkContainer} provide overlapping {@link #getRelationTypes()} when there are multiple
 * underlying links.
 */
public class LogicalLinkContainer extends LogicalEntity implements Comparable<LogicalLinkContainer> {

	/**
	 * All links between source and target
	 */
	private final SortedSet<XId> relationTypes = new TreeSet<>();
	private final LogicalNode source;
	private final LogicalNode target;

	/**
	 * @param logicalGraph
	 * @param source
	 * @param target
	 */
	LogicalLinkContainer(LogicalGraph logicalGraph, LogicalNode source, LogicalNode target) {
		super(logicalGraph);
		this.source = source;
		this.target = target;
	}

	/**
	 * To be called while we create the models (indexing)
	 *
	 * @param p
	 * @return true if the relation was not added before
	 */
	public boolean addRelationType(XId p) {
		return this.relationTypes.add(p);
	}

	@Override
	public int compareTo(LogicalLinkContainer o) {
		// Links sort by source node first, then by target node, so all links leaving one node sit
		// next to each other in a sorted set.
		int i = getSource().compareTo(o.getSource());
		if(i != 0)
			return i;
		i = this.target.compareTo(o.getTarget());
		// Two containers with the same source and target are treated as one link, so they are
		// never both put into one sorted set.
		assert i != 0;
		return i;
	}

	@Override
	public boolean equals(Object other) {
		if(other instanceof LogicalLinkContainer) {
			LogicalLinkContainer o = (LogicalLinkContainer) other;
			// Identity is only the source and target pair; the relation types collected in the
			// container take no part in equality.
			return getSource().equals(o.getSource()) && getTarget().equals(o.getTarget());
		}
		return false;
	}

	public LogicalNode getOtherSide(LogicalNode logicalNode) {
		if(logicalNode.equals(getSource())) {
			return getTarget();
		}
		// The given node must be one of the two ends; for a self link both ends are the same node,
		// so either branch returns it.
		assert logicalNode.equals(getTarget());
		return getSource();
	}

	public LogicalLinkContainer getInverse() {
		// Returns the container for the reverse direction as seen from the source's incoming
		// index, or null if the target was never indexed as a source of the source.
		return getSource().getIncomingLinkFrom(getTarget());
	}

	/**
	 * @return all relations between source and target nodes
	 */
	public Iterable<XId> getRelationTypes() {
		return this.relationTypes;
	}

	public LogicalNode getSource() {
		return this.source;
	}

	public LogicalNode getTarget() {
		return this.target;
	}

	@Override
	public int hashCode() {
		// Multiplying the two hashes makes a link and its reverse hash the same, even though
		// equals tells them apart by direction.
		return this.getSource().hashCode() * this.getTarget().hashCode();
	}

	public boolean isFrontier() {
		// A link counts as frontier as soon as either end is frontier.
		return this.getSource().isFrontier() || this.getTarget().isFrontier();
	}

	@Override
	public String toString() {
		return getSource().toString() + "--(" + this.relationTypes + ")-->" + getTarget().toString();
	}

}
