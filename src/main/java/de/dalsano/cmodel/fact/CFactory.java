/*
 * Creates the fact model's building blocks: ids, fact sets, triples and symbols, plus the factory
 * for their content. Separate methods turn an int index into an id and test whether an id is such
 * an index id.
 */
package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CContentFactory;

import org.xydra.base.XId;

public interface CFactory {

	public abstract XId createId();

	public abstract CFactSet createFactSet(XId id);

	public abstract CTriple createTriple(XId s, XId p, XId o);

	public abstract XId getTheIdForIndex(int index);

	public abstract boolean isIndexId(XId id);

	public abstract CSymbol createSymbol(XId representedId,
			CBrowserRenderableContent content, boolean isReference);

	public abstract CContentFactory contentFactory();

}
