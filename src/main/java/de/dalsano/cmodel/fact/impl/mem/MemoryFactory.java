/*
 * Creates the in-memory fact sets, triples and symbols. Fact sets are cached per id, so repeated
 * requests for one id share a single MemoryFactSet. createFactSet is the only synchronized method.
 */
package de.dalsano.cmodel.fact.impl.mem;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CContentFactory;
import de.dalsano.cmodel.content.impl.ContentFactory;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.impl.AbstractFactory;

import java.util.HashMap;
import java.util.Map;

import org.xydra.base.XId;

public class MemoryFactory extends AbstractFactory implements CFactory {

	private final Map<XId, CFactSet> datasets = new HashMap<XId, CFactSet>();

	@Override
	public synchronized CFactSet createFactSet(final XId id) {
		// Lookup and insert happen under the lock, so two threads asking for the same id cannot
		// create two different sets.
		CFactSet dataset = this.datasets.get(id);
		if(dataset == null) {
			dataset = new MemoryFactSet(id);
			this.datasets.put(id, dataset);
		}
		return dataset;
	}
	
	@Override
	public CTriple createTriple(final XId s, final XId p, final XId o) {
		return new MemoryCTriple(s, p, o);
	}
	
	@Override
	public CSymbol createSymbol(final XId id, final CBrowserRenderableContent content,
			final boolean isReference) {
		final MemorySymbol symbol = new MemorySymbol(id);
		// Only the value and content type are copied into the symbol's own content; the content
		// object passed in is not kept.
		symbol.setContent(content.getContentValue(), content.getContentTypeUri(), -1L);
		symbol.setIsReference(isReference);
		return symbol;
	}
	

	@Override
	public CContentFactory contentFactory() {
		// Each call returns a new ContentFactory instance.
		return new ContentFactory();
	}	
}
