/*
 * Represents one node of a VisualGraph that can stand for several merged LogicalNode objects, kept
 * in a sorted set whose first element is the primary node. Merging adds another node's logical
 * nodes. Equality and hashing depend on the whole set, while ordering, the exported xid and
 * toString use only the primary node. The JSON attributes report the smallest depth among the
 * merged nodes.
 */
package de.dalsano.dwzmodel.graph2.visual;

import com.google.common.collect.Sets;

import de.dalsano.dwzmodel.graph2.logical.LogicalNode;
import de.dalsano.json.JON;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.index.CollectionUtils;

public class VisualNode extends VisualEntity implements Comparable<VisualNode> {

    /**
     * Never empty: the constructor adds one node and nothing here removes any, so first() in
     * getPrimaryLogicalNode always has an element.
     */
    private final SortedSet<LogicalNode> logicalNodes;
    private VisualNodeType type = VisualNodeType.normal;

    public VisualNode(final VisualGraph visualGraph, final LogicalNode logicalNode) {
        super(visualGraph);
        this.logicalNodes = new TreeSet<LogicalNode>();
        this.logicalNodes.add(logicalNode);
    }

    /**
     * Only this node grows, and because equals and hashCode read the set, both change after a
     * merge.
     */
    public void mergeIn(VisualNode secondaryNode) {
        this.logicalNodes.addAll(secondaryNode.getLogicalNodes());
    }

    @Override
    public int compareTo(VisualNode o) {
        return getPrimaryLogicalNode().compareTo(o.getPrimaryLogicalNode());
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof VisualNode) {
            VisualNode o = (VisualNode)other;
            return CollectionUtils.equalSets(getLogicalNodes(), o.getLogicalNodes());
        } else {
            return false;
        }
    }

    @Override
    public JON getJsonAttributes() {
        JON jsonAttributes = JON.create();
        int minDepth = Integer.MAX_VALUE;
        for(LogicalNode n : this.logicalNodes) {
            // Takes the shallowest depth: merged depths 3, 1 and 2 export 1.
            minDepth = Math.min(minDepth, n.getDepth());
        }
        jsonAttributes.putInt("depth", minDepth);
        jsonAttributes.putInt("typenumber", this.type.ordinal());
        jsonAttributes.putString("xid", getPrimaryLogicalNode().getItemId().toString());
        return jsonAttributes;
    }

    @Override
    public Set<String> getCssClasses() {
        Set<String> css = Sets.newHashSet(super.getCssClasses());
        if(isFrontier()) {
            css.add("frontier");
        }
        return css;
    }

    boolean isFrontier() {
        boolean isFrontier = false;
        for(LogicalNode n : this.logicalNodes) {
            isFrontier |= n.isFrontier();
        }
        return isFrontier;
    }

    public String getLabel() {
        return VisualGraphs.toLabel(this.getVisualGraph(), getLogicalNodes());
    }

    public SortedSet<LogicalNode> getLogicalNodes() {
        return this.logicalNodes;
    }

    public LogicalNode getPrimaryLogicalNode() {
        return getLogicalNodes().first();
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for(LogicalNode n : getLogicalNodes()) {
            // Multiplying the element hashes ignores order, matching set equality: hashes 2 and 3
            // give 6 in either order.
            hash *= n.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return getPrimaryLogicalNode().toString() + "[#" + this.logicalNodes.size() + "]";
    }

    public void setType(VisualNodeType type) {
        this.type = type;
    }

}
