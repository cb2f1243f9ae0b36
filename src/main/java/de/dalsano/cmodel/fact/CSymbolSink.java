package de.dalsano.cmodel.fact;

import org.xydra.base.XId;

public interface CSymbolSink {

	public abstract void addSymbol(CSymbol newReferenceSymbol);

	/**
	 * @param symbol
	 * @usp maybe introduce a better way to delete symbols, e.g. "add with count
	 *      +1" and "remove with -1", count == 0 for cleaning up, count < 0 for
	 *      strange
	 */
	public abstract void removeSymbol(CSymbol symbol);

	/**
	 * Calls removeResource() for the {@link CSymbol} with the given canonical
	 * id
	 * 
	 * @param canonId
	 */
	public abstract void removeSymbol(XId canonId);

}
