package de.dalsano.dwzmodel.graph2.logical;

import de.dalsano.dwzmodel.graph2.visual.VisualNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.index.CollectionUtils;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.MapSetIndex;

/**
 * A connected group of logical nodes. Components order by member count first, then by their
 * smallest member, so an empty component cannot be compared.
 */
public class LogicalComponent implements Comparable<LogicalComponent> {
	
	/* TODO add direct back-Link from member to LogicalComponent
	 * 
	 * - keep IDs for single-nodes not in itemId2tripleSet but create later on
	 */
	
	private final LogicalGraph logicalGraph;
	
	private final SortedSet<LogicalNode> members;
	
	/**
	 * Cache of neighbour rings keyed by distance from the members; cleared whenever the member set
	 * changes.
	 */
	private final MapSetIndex<Integer, LogicalNode> rings;
	
	public LogicalComponent(LogicalGraph logicalGraph, LogicalNode member) {
		this.members = new TreeSet<LogicalNode>();
		this.rings = MapSetIndex.createWithFastEntrySets();
		this.logicalGraph = logicalGraph;
		this.members.add(member);
	}
	
	private void clear() {
		this.members.clear();
		this.rings.clear();
	}
	
	@Override
	public int compareTo(LogicalComponent o) {
		// Sizes are non-negative ints, so this subtraction cannot overflow.
		int i = this.members.size() - o.members.size();
		if(i != 0) {
			return i;
		}
		// first() throws on an empty set, so both components must still hold members here.
		return this.members.first().compareTo(o.members.first());
	}
	
	@Override
	public boolean equals(Object other) {
		if(other == this) {
			return true;
		}
		if(other instanceof VisualNode) {
			// TODO check correctness
			VisualNode o = (VisualNode)other;
			// Apart from this instance itself, only a VisualNode can ever be equal; another
			// LogicalComponent never is, even with the same members.
			return CollectionUtils.equalSets(getMembers(), o.getLogicalNodes());
		}
		return false;
	}
	
	public Set<LogicalNode> getMembers() {
		return members;
	}
	
	public Set<LogicalNode> getNeighbours(final int depth) {
		
		assert depth >= 0;
		
		if(isEmpty()) {
			return Collections.emptySet();
		}
		if(depth == 0) {
			// Returns the live member set, not a copy.
			return getMembers();
		}
		
		IEntrySet<LogicalNode> ring = this.rings.lookup(depth);
		
		if(ring == null) {
			/*
			 * for every node of the inner ring, find neighbours that are not
			 * in the two inner rings
			 */
			Set<LogicalNode> innerRing = getNeighbours(depth - 1);
			// Excluding the two inner rings is enough, because a link from ring d-1 can only reach
			// rings d-2, d-1 or d.
			Set<LogicalNode> inner2Ring = depth >= 2 ? getNeighbours(depth - 2) : Collections.EMPTY_SET;
			for(LogicalNode inner : innerRing) {
				Iterator<LogicalNode> outerIt = inner.getLinkedNodes();
				while(outerIt.hasNext()) {
					LogicalNode outerNode = outerIt.next();
					if(!innerRing.contains(outerNode) && !inner2Ring.contains(outerNode)) {
						// Nodes are added one by one, so a ring with no new nodes never gets an
						// entry and lookup stays null.
						this.rings.index(depth, outerNode);
					}
				}
			}
			
			ring = this.rings.lookup(depth);
		}
		
		// An empty ring is not cached, so it is recomputed on each call.
		return ring == null ? Collections.<LogicalNode> emptySet() : ring.toSet();
	}
	
	@Override
	public int hashCode() {
		// TODO correct?
		int hash = 1;
		for(LogicalNode n : getMembers()) {
			// Product of member hashes, independent of order; one member with hash 0 makes the
			// whole hash 0.
			hash *= n.hashCode();
		}
		return hash;
	}
	
	public boolean isEmpty() {
		return this.members.isEmpty();
	}
	
	/**
	 * @param depth
	 * @param node
	 * @return true iff the given node is a member of this component or one of
	 *         its neighbours up to the given depth.
	 */
	public boolean isMemberUpToDepth(int depth, LogicalNode node) {
		// Rings are disjoint, so each depth must be checked; depth 0 checks the members
		// themselves.
		for(int d = 0; d <= depth; d++) {
			Set<LogicalNode> neighbors = getNeighbours(d);
			if(neighbors.contains(node)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves all members of the neighbour into this one and leaves the neighbour empty.
	 */
	public void mergeIn(LogicalComponent neighbour) {
		this.members.addAll(neighbour.getMembers());
		neighbour.clear();
		// Member set changed, so every cached ring is stale.
		this.rings.clear();
	}
	
}
