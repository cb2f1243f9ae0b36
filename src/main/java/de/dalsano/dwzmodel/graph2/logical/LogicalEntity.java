/*
 * Holds the LogicalGraph given at construction and returns that same reference from its getter.
 */
package de.dalsano.dwzmodel.graph2.logical;

public class LogicalEntity {
	
	private final LogicalGraph logicalGraph;
	
	public LogicalEntity(LogicalGraph logicalGraph) {
		this.logicalGraph = logicalGraph;
	}
	
	public LogicalGraph getLogicalGraph() {
		return this.logicalGraph;
	}
	
}
