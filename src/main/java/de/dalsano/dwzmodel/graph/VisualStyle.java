/*
 * Groups shape, line and font colors with a font size, all package-private.
 */
package de.dalsano.dwzmodel.graph;

import de.dalsano.color.RGBColor;

public class VisualStyle {
	RGBColor shapeColor;
	RGBColor lineColor;
	RGBColor fontColor;
	double fontSize;
}
