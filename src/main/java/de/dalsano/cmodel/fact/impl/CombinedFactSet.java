/*
 * Puts a read-only fact index in front of a writable fact set. Every add and remove, the id and
 * the writable context go to the secondary, while reads consult both. Lookups by id try the
 * primary first and fall back to the secondary, so a primary entry hides a secondary one with the
 * same id. Iteration returns the set union of both sides' iterators, and change data comes only
 * from the primary.
 */
package de.dalsano.cmodel.fact.impl;

import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFact;
import de.dalsano.cmodel.fact.CFactIndex;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IChangeData;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.iterator.Iterators;

public class CombinedFactSet implements CFactSet {

	private final CFactIndex primary;
	private final CFactSet secondary;

	public CombinedFactSet(final CFactIndex primary, final CFactSet secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public void addFact(final CFact symbol) {
		this.secondary.addFact(symbol);
	}

	@Override
	public void removeFact(final CFact symbol) {
		this.secondary.removeFact(symbol);
	}

	@Override
	public void addSymbol(final CSymbol symbol) {
		this.secondary.addSymbol(symbol);
	}

	@Override
	public void removeSymbol(final CSymbol symbol) {
		this.secondary.removeSymbol(symbol);
	}

	@Override
	public boolean addTriple(final CTriple triple) {
		return this.secondary.addTriple(triple);
	}

	@Override
	public boolean removeTriple(final CTriple triple) {
		return this.secondary.removeTriple(triple);
	}

	@Override
	public XId getId() {
		return this.secondary.getId();
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return Iterators.setUnion(this.primary.getSymbols(), this.secondary.getSymbols());
	}

	@Override
	public Iterator<CEntity> getEntities() {
		final Iterator<CEntity> primaryIt = this.primary.getEntities();
		final Iterator<CEntity> secondaryIt = this.secondary.getEntities();
		return Iterators.setUnion(primaryIt, secondaryIt);
	}

	@Override
	public Iterator<CTriple> getTriples() {
		return Iterators.setUnion(this.primary.getTriples(), this.secondary.getTriples());
	}

	/**
	 * If the primary has no context, the secondary's writable context is returned alone; otherwise
	 * both contexts are combined in the same way, with the primary side still read-only, so
	 * contexts nest recursively.
	 */
	@Override
	public CFactSet getContextModel() {
		if (this.primary.getContextModel() == null) {
			return this.secondary.getWritableContextModel();
		}
		return new CombinedFactSet(this.primary.getContextModel(), this.secondary.getWritableContextModel());
	}

	@Override
	public IChangeData getChangeData() {
		return this.primary.getChangeData();
	}

	/**
	 * Both parts dump for their side effects; their returned strings are dropped and an empty
	 * string is returned.
	 */
	@Override
	public String dump() {
		this.primary.dump();
		this.secondary.dump();
		return "";
	}

	@Override
	public String toDebugString() {
		// Concatenates the two debug strings directly, with no separator.
		return this.primary.toDebugString() + this.secondary.toDebugString();
	}

	@Override
	public void removeFact(final XId factId) {
		this.secondary.removeFact(factId);
	}

	@Override
	public CFactSet getWritableContextModel() {
		return this.secondary.getWritableContextModel();
	}

	@Override
	public void setContextModel(final CFactSet context) {
		this.secondary.setContextModel(context);
	}

	/**
	 * Facts are found through the symbol lookup, so only a symbol held by either side is returned.
	 */
	@Override
	public CFact getFactById(final XId factId) {
		final CFact fact = getSymbolById(factId);
		return fact;
	}

	@Override
	public CSymbol getSymbolById(final XId symbolId) {
		final CSymbol symbol = this.primary.getSymbolById(symbolId);
		if (symbol != null) {
			return symbol;
		}
		return this.secondary.getSymbolById(symbolId);
	}

	@Override
	public void removeSymbol(final XId symbolId) {
		this.secondary.removeSymbol(symbolId);
	}

	@Override
	public void addEntity(final CEntity entity) {
		this.secondary.addEntity(entity);
	}
}
