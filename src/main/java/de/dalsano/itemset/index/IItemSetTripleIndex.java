/*
 * A managed index notified when subject-property-object triples of XIds are added or removed.
 */
package de.dalsano.itemset.index;

import org.xydra.base.XId;

public interface IItemSetTripleIndex extends IItemSetManagedIndex {
	
	void onTripleAdd(XId subject, XId property, XId object) throws Exception;
	
	void onTripleRemove(XId subject, XId property, XId object) throws Exception;
	
}
