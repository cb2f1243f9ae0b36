package de.dalsano.dwzmodel.graph2.logical;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.index.impl.CountingMap;
import org.xydra.index.impl.MapIndex;
import org.xydra.index.iterator.Iterators;

public class LogicalPartition {

	private final SortedSet<LogicalComponent> components = new TreeSet<LogicalComponent>();
	private final LogicalGraph logicalGraph;

	/**
	 * Reverse index to component.members
	 */
	private final MapIndex<LogicalNode, LogicalComponent> member2component = new MapIndex<LogicalNode, LogicalComponent>();

	/**
	 * @param logicalGraph
	 */
	public LogicalPartition(LogicalGraph logicalGraph) {
		this.logicalGraph = logicalGraph;
	}

	/**
	 * Adds the node to a new component unless it already belongs to one (index both ways)
	 *
	 * @param logicalNode
	 */
	public void addMemberNode(LogicalNode logicalNode) {
		LogicalComponent component = this.member2component.lookup(logicalNode);
		if(component == null) {
			// Every node starts in a component of its own; these components are later joined by
			// mergeDirectNeighbours.
			component = new LogicalComponent(this.logicalGraph, logicalNode);
			this.components.add(component);
			this.member2component.index(logicalNode, component);
		}
	}

	public Iterable<LogicalComponent> getComponents() {
		// The components set must not be changed while this iterator is in use; mergeDirectNeighbours
		// iterates over a copy instead.
		return Iterators.from(this.components.iterator());
	}

	/**
	 * Merge components of this partition with the components of their direct neighbours, see {@link LogicalComponent#getNeighbours(int)}.
	 */
	public void mergeDirectNeighbours() {
		for(LogicalComponent component : new ArrayList<LogicalComponent>(this.components)) {
			if(!this.components.contains(component))
				continue;
			for(LogicalNode node : component.getNeighbours(1)) {
				// a node of a component merged in before is a member by now
				if(component.getMembers().contains(node))
					continue;
				LogicalComponent neighbour = this.member2component.lookup(node);
				if(neighbour != null) {
					// Points each member of the neighbouring component at this one, so later lookups
					// reach it, before folding it in; mergeIn empties the neighbour. Both leave the
					// sorted set while their sizes change.
					this.components.remove(neighbour);
					this.components.remove(component);
					for(LogicalNode n : neighbour.getMembers()) {
						this.member2component.index(n, component);
					}
					component.mergeIn(neighbour);
					this.components.add(component);
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for(LogicalComponent c : getComponents()) {
			b.append("Component \n");
			for(LogicalNode n : c.getMembers()) {
				b.append("+ " + n + "\n");
			}
			for(LogicalNode n : c.getNeighbours(1)) {
				b.append("- " + n + "\n");
			}
		}
		return b.toString();
	}

	/**
	 * @param depth
	 * @return the unified ring over all components in this partition
	 */
	public Set<LogicalNode> getRing(int depth) {
		Set<LogicalNode> unifiedRing = new HashSet<LogicalNode>();
		for(LogicalComponent c : getComponents()) {
			Set<LogicalNode> componentRing = c.getNeighbours(depth);
			unifiedRing.addAll(componentRing);
		}
		return unifiedRing;
	}

	/**
	 * Explore depth-1 to get an idea if the node attaching to more than one component exists.
	 *
	 * @return the best connecting node (attaching to most components first) and the most likely connection, or null
	 */
	public LogicalNode getBestConnectingNode() {
		int depth = 1;

		boolean exploreMore = true;
		while(exploreMore) {
			CountingMap<LogicalNode> counting = new CountingMap<LogicalNode>();
			for(LogicalComponent component : getComponents()) {
				/**
				 * don't explore further inside components
				 */
				Set<LogicalNode> componentRing = component.getNeighbours(depth);
				for(LogicalNode node : componentRing) {
					// Nodes that this component already reaches at a shallower depth are skipped,
					// so only nodes at the edge of the ring are counted.
					if(!component.isMemberUpToDepth(depth - 1, node)) {
						/**
						 * only count nodes from neighbouring components, don't followup node which are in the current component (because there is no gap
						 * there)
						 */
						counting.index(node);
					}
				}
			}

			/**
			 * stop if there is only 1 component and thus no more ring
			 */
			exploreMore = !counting.isEmpty();

			/**
			 * see if the most frequent node appears in at least two components, otherwise continue exploring
			 */
			List<LogicalNode> topNodes = counting.getTop_k_SortedBy(Integer.MAX_VALUE, true);
			for(LogicalNode node : topNodes) {
				int count = counting.getCount(node);
				// A count above 1 means the node lies in the rings of at least two components, so
				// it can connect them. The list is sorted with the highest count first.
				if(count > 1)
					return node;
			}

			// No shared node found, so the rings grow by one step and the search runs again.
			depth++;
		}

		return null;
	}

}
