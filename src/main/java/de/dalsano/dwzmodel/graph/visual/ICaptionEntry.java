package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.json.JON;

import org.xydra.base.XId;

/**
 * An entry in the {@link VisualGraph} list of captions. It is a mutable state
 * object suitable for incremental construction and manipulation during the
 * simplification of a graph.
 */
public interface ICaptionEntry {

	VisualType getVisualType();

	String getLabel();

	/**
	 * The formatted CSS string derived from the entry's classes.
	 */
	String getCssString();

	XId getLinkedId();

	/**
	 * 1-based number shared with the styled nodes or links through their typenumber attribute.
	 */
	int getTypeNumber();

	void setLabel(String label);

	void setLinkedId(XId linkedId);

	JON getJON();

}
