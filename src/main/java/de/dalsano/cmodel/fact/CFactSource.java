package de.dalsano.cmodel.fact;

import java.util.Iterator;

import org.xydra.base.IHasXId;

/**
 * A boring interface describing a set of triples which can be iterated over.
 * 
 * Adds:
 * <p>
 * time-access (sub-interface?)
 * 
 * TODO sourceURI/addressURI in here?
 */
public interface CFactSource extends IHasXId, IHasChangeData, ICanDebug,
		CSymbolSource {

	/**
	 * Returns null at the top of the modelling-layer chain; Sources stops the walk there.
	 */
	public CFactSource getContextModel();

	public Iterator<CTriple> getTriples();

	@Override
	public Iterator<CSymbol> getSymbols();

	/**
	 * All entities, triples and symbols alike, in one iterator.
	 */
	public Iterator<CEntity> getEntities();

}
