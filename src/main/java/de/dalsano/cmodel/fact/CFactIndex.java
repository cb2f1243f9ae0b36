package de.dalsano.cmodel.fact;

import org.xydra.base.XId;

/**
 * Adds:
 * <p>
 * random access to IDs, symbols and triple and a reference to the context
 * {@link CFactIndex}
 */
public interface CFactIndex extends CSymbolIndex, CFactSource {

	/**
	 * The enclosing model; a null result ends the chain walked by Sources.
	 */
	public CFactIndex getContextModel();

	/**
	 * returns the stored triple for the given id in the whole context interval,
	 * example: for an id of type (s,p,o) returns the triple, for a id of type
	 * symbol returns the symbol, else return null.
	 * 
	 * @return CFact
	 */
	public CFact getFactById(XId id);
}
