/*
 * Keeps an in-memory set of symbols with no triples, in a HashMap keyed by id. A ReferenceValues
 * index records the content of symbols flagged as references, and addSymbol and
 * removeSymbol(CSymbol) keep it updated. Symbols can be looked up by id, listed, dumped to the
 * log, or changed in place through string search and replace.
 */
package de.dalsano.cmodel.fact.impl.mem;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.ContentTypes;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CSymbolIndex;
import de.dalsano.cmodel.fact.CSymbolSink;
import de.dalsano.cmodel.fact.CSymbolSource;
import de.dalsano.cmodel.fact.impl.ReferenceValues;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Memory based implementation of a set of {@link CSymbol}s.
 * 
 */
public class MemorySymbolSet implements CSymbolSource, CSymbolSink, CSymbolIndex {
	private final XId id;
	
	public MemorySymbolSet(final XId id) {
		this.id = id;
	}
	
	/**
	 * One symbol per id: adding a symbol whose id is already present replaces the earlier one.
	 */
	private final Map<XId, CSymbol> symbols = new HashMap<XId, CSymbol>();

	@Override
	public XId getId() {
		return this.id;
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return this.symbols.values().iterator();
	}

	private static final Logger log = LoggerFactory.getLogger(MemorySymbolSet.class);
	/**
	 * Writes each entry to the log at info level, marking reference symbols with "[ID]"; the
	 * returned string is always empty.
	 */
	public String dump() {
		log.info("symbolMap.size = " + this.symbols.size());

		for(final java.util.Map.Entry<XId, CSymbol> e : this.symbols.entrySet()) {
			log.info(e.getKey() + " --> '" + e.getValue() + "'"
					+ (e.getValue().isReference() ? "[ID]" : ""));
		}

		return "";
	}

	/**
	 * Only string-typed contents are rewritten, and only when the replacement changed the text,
	 * e.g. "x-y" with "-" replaced by "+" becomes "x+y".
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
	public String toDebugString() {
		return "TODO";
	}

	private final ReferenceValues<CBrowserRenderableContent> contentReferences = new ReferenceValues<CBrowserRenderableContent>();
	@Override
	public void addSymbol(final CSymbol symbol) {
		// The reference index is filled before the symbol is stored, pairing the symbol's id with
		// its content.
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
		// The reference entry is removed by content, and the map entry is then removed by id.
		this.symbols.remove(symbol.getId());
	}
	@Override
	public CSymbol getSymbolById(final XId symbolId) {
		return this.symbols.get(symbolId);
	}
	@Override
	public void removeSymbol(final XId symbolId) {
		// Removes only the map entry by id.
		this.symbols.remove(symbolId);
	}
}
