package de.dalsano.mybase.model.visual;

import org.w3c.dom.css.RGBColor;
import org.xydra.base.IHasXId;

/**
 * A minimal visual thing.
 */
public interface VisualThing extends IHasXId {

	/**
	 * These colours use the W3C DOM CSS RGBColor type.
	 */
	RGBColor getBorderColor();

	RGBColor getBackgroundColor();

	/**
	 * @return the color of the label
	 */
	RGBColor getLabelColor();

}
