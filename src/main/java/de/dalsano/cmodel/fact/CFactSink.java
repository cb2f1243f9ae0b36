package de.dalsano.cmodel.fact;

import org.xydra.base.IHasXId;
import org.xydra.base.XId;

public interface CFactSink extends IHasXId, ICanDebug, CSymbolSink {

	/**
	 * The boolean result presumably reports whether the sink changed.
	 */
	public boolean addTriple(CTriple triple);

	public boolean removeTriple(CTriple triple);

	/**
	 * Adds f to the {@link CFactSink}. If the given {@link CFact} is a
	 * {@link CTriple} and it doesn't contain {@link CSymbol}s that are present
	 * in this {@link CFactSink}, then this will automatically create and add
	 * those {@link CSymbol}s.
	 * 
	 * @param f
	 */
	public void addFact(CFact f);

	public void removeFact(CFact f);

	/**
	 * Remove the CFact instance with the given {@link XId} from the model. If
	 * the CFact is a symbol or a triple which is part of one or more triples,
	 * then these triples will be removed as well.
	 * 
	 * @param id
	 */
	public void removeFact(XId id);

	public CFactSink getWritableContextModel();

	/**
	 * Used by FactSets.copy to move entities of any kind.
	 */
	public void addEntity(CEntity entity);

}
