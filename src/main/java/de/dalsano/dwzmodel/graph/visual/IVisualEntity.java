package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.json.JON;

import java.util.Set;

/**
 * An element in a visual graph, that obtains styling information by an attached
 * set of css classes and a bunch of optional, individual json attributes. It's
 * "their" job to interprete both for visualization somehow.
 */
public interface IVisualEntity {

	/**
	 * @return the type (link, node) of the visual entity.
	 */
	VisualType getVisualType();

	/**
	 * @return a set of CSS classes to be used for visualization.
	 */
	Set<String> getCssClasses();

	/**
	 * @return a {@link JON} of attributes
	 */
	JON getJsonAttributes();

	/**
	 * The graph this entity belongs to.
	 */
	IVisualGraph getVisualGraph();

}
