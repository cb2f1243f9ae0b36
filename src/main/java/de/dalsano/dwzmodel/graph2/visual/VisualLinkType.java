package de.dalsano.dwzmodel.graph2.visual;

/**
 * Type of a visual link; its ordinal is exported as "typenumber".
 * 
 */
public enum VisualLinkType {
	/**
	 * Constant order matters: normal is ordinal 0 in the exported "typenumber".
	 */
	normal, type1, type2, type3, type4, type5, type6, type7, type8
}
