package de.dalsano.dwzmodel.graph.visual;

import java.util.List;
import java.util.Set;

public interface IVisualGraph {

	Iterable<IVisualNode> getNodes();

	Iterable<IVisualLink> getLinks();

	/**
	 * @return the list of captions in this graph. Not designed for a very large
	 *         number of captions.
	 */
	public List<ICaptionEntry> getCaptions();

	int getNodeCount();

	/**
	 * The nodes at depth 0 from which the graph was built.
	 */
	Set<? extends IVisualNode> getCentralNodes();

}
