package de.dalsano.itemset.index;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;

/**
 * A managed index mapping (item ID, property ID), where the attribute can map
 * to property content or value?
 * 
 * 
 */
public interface IItemSetPropertyIndex extends IItemSetManagedIndex {
	
	/**
	 * Add and remove each receive only the value that exists on their side of the change.
	 */
	void onPropertyAdd(IProperty property, CBrowserRenderableContent newVal) throws Exception;
	
	void onPropertyRemove(IProperty property, CBrowserRenderableContent oldValue) throws Exception;
	
	/**
	 * Change receives both values, so an update need not be split into remove plus add.
	 */
	void onPropertyChange(IProperty property, CBrowserRenderableContent oldValue, CBrowserRenderableContent newVal) throws Exception;
	
}
