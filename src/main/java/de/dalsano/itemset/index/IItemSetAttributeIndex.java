package de.dalsano.itemset.index;

import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * A managed index mapping (item ID, "attribute" id), where the attribute can map
 * to property identifier, value, or tripleID)
 * 
 * 
 */
public interface IItemSetAttributeIndex extends IItemSetManagedIndex {

	/**
	 * Only changes to these attribute IDs are meant to reach onAttributeChange for this index.
	 */
	Set<XId> getAttributeIdsToBeIndexed();
	
	/**
	 * Called whenever the "topic" of the index has changed in a manner that
	 * should be monitored by this index implementation. This relates to
	 * properties that this index monitors.
	 * 
	 * @param changedItemId
	 * @throws Exception 
	 */
	void onAttributeChange(XId changedItemId, XId property, XValue oldValue, XValue newVal) throws Exception;
	
}
