package de.dalsano.itemset.index;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

import org.xydra.base.XId;

/**
 * A managed index mapping Item IDs
 * 
 * 
 */
public interface IItemSetItemIndex extends IItemSetManagedIndex {

	/**
	 * Called whenever the "topic" of the index has changed in a manner that
	 * should be monitored by this index implementation. This relates to
	 * properties that this index monitors.
	 * 
	 * @param changedItemId
	 * @throws Exception 
	 */
	void onItemChange(XId changedItemId, CBrowserRenderableContent oldValue, CBrowserRenderableContent newVal) throws Exception;
	
}
