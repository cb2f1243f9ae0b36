/*
 * Declares a styled visual edge between a start and an end node, backed by one logical link.
 */
package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.logical.LogicalLink;

public interface IVisualLink extends IVisualEntity {

	IVisualNode getStart();

	IVisualNode getEnd();

	LogicalLink getLogicalLink();

	IVisualNode getOtherEnd(IVisualNode n);

}
