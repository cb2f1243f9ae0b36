/*
 * Declares a styled visual node that stands for a sorted set of logical nodes and keeps a settable
 * link count.
 */
package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.logical.LogicalNode;

import java.util.SortedSet;

public interface IVisualNode extends IVisualEntity {

	void setLinkCount(int linkCount);

	int getLinkCount();

	SortedSet<LogicalNode> getLogicalNodes();

	LogicalNode getPrimaryLogicalNode();

}
