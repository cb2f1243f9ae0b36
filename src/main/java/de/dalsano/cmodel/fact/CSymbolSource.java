package de.dalsano.cmodel.fact;

import java.util.Iterator;

import org.xydra.base.IHasXId;

public interface CSymbolSource extends IHasXId, ICanDebug {

	/**
	 * Semantics are: symbols passed back MUST be not modified while iterated
	 * over. This makes it possible to return the internal data structure in the
	 * database implementation for good performance. At the same time it is made
	 * sure that cached symbols can be of the "empty" type to sort of make it
	 * statement-only. This is done by re-creating the symbol with a best-guess
	 * readable reference.
	 * 
	 * @see CUtils#createFuzzyIdentitySymbol
	 * @return
	 */
	public Iterator<CSymbol> getSymbols();

}
