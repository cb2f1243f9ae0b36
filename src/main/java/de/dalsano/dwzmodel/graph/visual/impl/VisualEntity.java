/*
 * Base of visual nodes and links. It ties each entity to its owning VisualGraph and hands out its
 * JSON attribute map and CSS class set directly, so callers edit them in place.
 */
package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.visual.IVisualEntity;
import de.dalsano.dwzmodel.graph.visual.IVisualGraph;
import de.dalsano.json.JON;

import java.util.HashSet;
import java.util.Set;

abstract class VisualEntity implements IVisualEntity {

	private final VisualGraph visualGraph;

	/** JSON attributes of this entity */
	protected JON jsonAttributes = JON.create();

	@Override
	public JON getJsonAttributes() {
		return this.jsonAttributes;
	}

	public VisualEntity(VisualGraph graph) {
		this.visualGraph = graph;
	}

	// CSS class names of this entity
	protected Set<String> cssClasses = new HashSet<String>();

	@Override
	public Set<String> getCssClasses() {
		return this.cssClasses;
	}

	/**
	 * Returns the concrete VisualGraph; VisualNode.getLabel uses it to reach the logical graph's
	 * namespaces.
	 */
	public VisualGraph getGraph() {
		return this.visualGraph;
	}

	@Override
	public IVisualGraph getVisualGraph() {
		return this.visualGraph;
	}

}
