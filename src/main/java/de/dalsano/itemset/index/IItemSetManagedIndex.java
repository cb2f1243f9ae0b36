package de.dalsano.itemset.index;

import org.xydra.base.IHasXId;
import org.xydra.index.IIndex;

public interface IItemSetManagedIndex extends IIndex, IHasXId, IRecomputableState {
	
	/**
	 * Size is declared here so every managed index can report it.
	 */
	int size();
	
	/**
	 * @return some pretty-printed stats like "100 triples in 50kByte"
	 */
	String getStats();
	
}
