package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.json.JON;

/**
 * A {@link LogicalEntity} can generate it's json representation with attributes. It does not generate it's own
 * id!
 */
public abstract class LogicalEntity {

	private final LogicalGraph graph;

	public LogicalEntity(LogicalGraph graph) {
		this.graph = graph;
	}

	protected LogicalGraph getGraph() {
		return this.graph;
	}

	/**
	 * Returns the attributes object itself, so callers can modify it.
	 */
	public abstract JON getJsonAtts();

}
