/*
 * Lets callers see a symbol index and a writable symbol set as one set: iteration yields the set
 * union of both, and a symbol in the primary shadows one with the same id in the secondary. The id
 * is the secondary's.
 */
package de.dalsano.cmodel.fact.impl;

import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CSymbolIndex;
import de.dalsano.cmodel.fact.CSymbolSet;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.iterator.Iterators;

/**
 * Reads from the primary index first, falls back to and writes to the
 * secondary set.
 */
public class CombinedSymbolSet implements CSymbolSet {

	private final CSymbolIndex primary;
	private final CSymbolSet secondary;

	public CombinedSymbolSet(final CSymbolIndex primary, final CSymbolSet secondary) {
		this.primary = primary;
		this.secondary = secondary;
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
	public XId getId() {
		return this.secondary.getId();
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return Iterators.setUnion(this.primary.getSymbols(), this.secondary.getSymbols());
	}

	@Override
	public void removeSymbol(final XId symbolId) {
		this.secondary.removeSymbol(symbolId);
	}

	@Override
	public CSymbol getSymbolById(final XId symbolId) {
		final CSymbol symbol = this.primary.getSymbolById(symbolId);
		if (symbol != null) {
			return symbol;
		}
		return this.secondary.getSymbolById(symbolId);
	}

	/**
	 * Unlike the lookups, dump and debug output consult neither part: dump gives an empty string
	 * and toDebugString gives null.
	 */
	@Override
	public String dump() {
		return "";
	}

	@Override
	public String toDebugString() {
		return null;
	}
}
