/*
 * A visual thing that is also a symbol and has a node radius.
 */
package de.dalsano.mybase.model.visual;

import de.dalsano.cmodel.fact.CSymbol;

public interface VisualNode extends CSymbol, VisualThing {

	int getNodeRadius();
}
