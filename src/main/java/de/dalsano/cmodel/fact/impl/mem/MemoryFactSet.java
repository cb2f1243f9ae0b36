/*
 * Keeps an in-memory fact set made of triples in a HashSet and symbols in a HashMap keyed by
 * symbol id. A ReferenceValues index also records the content of every symbol flagged as a
 * reference; symbol add and remove calls keep it updated. addFact and addEntity pick the target
 * collection by the fact's runtime type. getEntities yields all symbols first, then all triples.
 * The context model is only stored and handed back, never read by this class.
 */
package de.dalsano.cmodel.fact.impl.mem;

import com.google.common.collect.Iterators;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.ContentTypes;
import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFact;
import de.dalsano.cmodel.fact.CFactIndex;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.FactSets;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.impl.ReferenceValues;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;

public class MemoryFactSet implements CFactSet, CFactIndex {
	private final XId id;

	public MemoryFactSet(final XId id) {
		this.id = id;
	}

	/**
	 * Uniqueness follows the triples' own equals; for MemoryCTriple that means the three ids only.
	 */
	private final Set<CTriple> triples = new HashSet<CTriple>();

	/**
	 * One symbol per id: adding a second symbol with the same id replaces the first in this map.
	 */
	private final Map<XId, CSymbol> symbols = new HashMap<XId, CSymbol>();

	private CFactSet contextModel;

	public XId getId() {
		return this.id;
	}

	@Override
	public Iterator<CTriple> getTriples() {
		return this.triples.iterator();
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return this.symbols.values().iterator();
	}

	/**
	 * Prints to standard output rather than a logger, and always returns an empty string.
	 */
	public String dump() {
		System.out.println("symbolMap.size = " + this.symbols.size() + "; tripleMap.size = "
				+ this.triples.size());

		for(final java.util.Map.Entry<XId, CSymbol> e : this.symbols.entrySet()) {
			System.out.println(e.getKey() + " --> '" + e.getValue() + "'"
					+ (e.getValue().isReference() ? "[ID]" : ""));
		}

		System.out.println("=== Triples");

		final Iterator<CTriple> tit = getTriples();
		while(tit.hasNext()) {
			System.out.println(FactSets.toString(this, tit.next()));
		}

		return "";
	}

	@Override
	public boolean addTriple(final CTriple triple) {
		return this.triples.add(triple);
	}

	public boolean addTriple(final XId s, final XId p, final XId o) {
		// Wraps the ids in a new MemoryCTriple, so the call returns false when an equal triple is
		// already present.
		return addTriple(new MemoryCTriple(s, p, o));
	}

	@Override
	public boolean removeTriple(final CTriple triple) {
		return this.triples.remove(triple);
	}

	public boolean removeTriple(final XId s, final XId p, final XId o) {
		// Removal works by equality, so a fresh tuple with the same three ids finds and removes
		// the stored triple.
		return removeTriple(new MemoryCTriple(s, p, o));
	}

	@Override
	public void setContextModel(final CFactSet context) {
		this.contextModel = context;
	}

	/**
	 * Only symbols whose content type counts as a string type are touched. Every occurrence is
	 * replaced: searching "a" and replacing it with "b" turns "banana" into "bbnbnb". Content is
	 * written back only when the text actually changed.
	 */
	public void searchAndReplaceInStringValues(final String search, final String replace) {
		for(final CSymbol symbol : this.symbols.values()) {
			final CWritableBrowserRenderableContent content = symbol.getWritableContent();
			final String contentTypeUri = content.getContentTypeUri();
			if(ContentTypes.isStringType(contentTypeUri)) {
				String s = content.getContentAsString();
				final String r = s.replace(search, replace);
				if(!s.equals(r)) {
					content.setContent(r, contentTypeUri, -1L);
				}
			}
		}
	}

	@Override
	public CFactIndex getContextModel() {
		return this.contextModel;
	}

	@Override
	public Iterator<CEntity> getEntities() {
		final Iterator<? extends CEntity> symbolIt = getSymbols();
		final Iterator<? extends CEntity> tripleIt = getTriples();

		// The iterator walks the live collections lazily, so symbols come first, then triples,
		// with no copy made.
		return Iterators.<CEntity> concat(symbolIt, tripleIt);
	}

	@Override
	public IChangeData getChangeData() {
		return null;
	}

	@Override
	public String toDebugString() {
		// TODO implement
		return null;
	}

	private final ReferenceValues<CBrowserRenderableContent> contentReferences = new ReferenceValues<CBrowserRenderableContent>();

	@Override
	public void addSymbol(final CSymbol symbol) {
		// Reference symbols also map their id to their content in contentReferences, so their
		// content can be looked up later.
		if(symbol.isReference()) {
			this.contentReferences.addReferenceValue(symbol.getId(), symbol.getContent());
		}
		this.symbols.put(symbol.getId(), symbol);
	}

	@Override
	public void removeSymbol(final CSymbol symbol) {
		if(symbol.isReference()) {
			this.contentReferences.removeReferenceValue(symbol.getContent());
		}
		// The content reference is dropped before the map entry is removed, using the given
		// symbol's own content.
		this.symbols.remove(symbol.getId());
	}

	@Override
	public void addFact(final CFact fact) {
		// These are two separate checks, so an object that is both a CSymbol and a CTriple goes
		// into both collections.
		if(fact instanceof CSymbol) {
			addSymbol((CSymbol) fact);
		}
		if(fact instanceof CTriple) {
			addTriple((CTriple) fact);
		}
	};

	@Override
	public void removeFact(final CFact fact) {
		if(fact instanceof CSymbol) {
			removeSymbol((CSymbol) fact);
		}
		if(fact instanceof CTriple) {
			removeTriple((CTriple) fact);
		}
	}

	@Override
	public void removeFact(final XId factId) {
		// The map removal returns the stored symbol, and its content is then used to clear the
		// reference entry.
		final CSymbol previousSymbol = this.symbols.remove(factId);
		if(previousSymbol != null && previousSymbol.isReference()) {
			this.contentReferences.removeReferenceValue(previousSymbol.getContent());
		}
		this.triples.remove(factId);
	}

	@Override
	public CFactSet getWritableContextModel() {
		return this.contextModel;
	}

	@Override
	public CFact getFactById(final XId factId) {
		// The lookup uses only the symbol map.
		final CSymbol symbol = getSymbolById(factId);
		return symbol;
	}

	@Override
	public CSymbol getSymbolById(final XId symbolId) {
		return this.symbols.get(symbolId);
	}

	@Override
	public void removeSymbol(final XId symbolId) {
		this.symbols.remove(symbolId);
	}

	@Override
	public void addEntity(final CEntity entity) {
		// Unlike addFact, any type other than symbol or triple is rejected with an
		// IllegalArgumentException.
		if(entity instanceof CSymbol) {
			addSymbol((CSymbol) entity);
		} else if(entity instanceof CTriple) {
			addTriple((CTriple) entity);
		} else {
			throw new IllegalArgumentException();
		}
	}

}
