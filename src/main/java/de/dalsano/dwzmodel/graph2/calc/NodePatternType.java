/*
 * The two node pattern shapes: SPX leaves the object open, XPO the subject.
 */
package de.dalsano.dwzmodel.graph2.calc;

enum NodePatternType {
	SPX,
	XPO
}
