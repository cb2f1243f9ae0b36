/*
 * Builds an XySymbol on a plain in-memory SimpleObject whose address holds only the symbol id.
 */
package de.dalsano.cmodel.fact.impl.mem;

import de.dalsano.cmodel.fact.impl.xydra.XySymbol;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.rmof.impl.memory.SimpleObject;

/**
 * Memory based implementation of {@link CSymbol}
 * 
 */
public class MemorySymbol extends XySymbol {

	public MemorySymbol(final XId id) {
		super(new SimpleObject(Base.toAddress(null, null, id, null)));
	}
	
}
