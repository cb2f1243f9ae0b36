package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.json.JON;

import java.util.HashSet;
import java.util.Set;

public abstract class VisualEntity {

	/**
	 * A set, so adding the same class name twice has no effect.
	 */
	private final Set<String> cssClasses = new HashSet<String>();
	private final VisualGraph visualGraph;

	/**
	 * @param visualGraph
	 */
	public VisualEntity(VisualGraph visualGraph) {
		this.visualGraph = visualGraph;
	}

	public Set<String> getCssClasses() {
		return this.cssClasses;
	}

	public abstract JON getJsonAttributes();

	public VisualGraph getVisualGraph() {
		return this.visualGraph;
	}

	/**
	 * @param className name of the key (without any css decoration)
	 * @return true if a css className is active for this link
	 */
	public boolean hasCssClass(String className) {
		return getCssClasses().contains(className);
	}
}
