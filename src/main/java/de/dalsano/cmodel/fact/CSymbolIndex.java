package de.dalsano.cmodel.fact;

import org.xydra.base.XId;

public interface CSymbolIndex extends CSymbolSource {

	/**
	 * Returns a simple reference Symbol to represent other symbols or JS
	 * triples known only by XId.
	 * 
	 * @param canonId
	 * @return
	 */
	public CSymbol getSymbolById(XId canonId);

}
