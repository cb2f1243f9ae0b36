package de.dalsano.itemset;

/**
 * Marker interface to mark other itemset-related interfaces to belong to the
 * "main model". TODO deprecated remove me once
 * it is clearer what role ItemSet and ItemModel have in their relationship.
 * 
 *
 */
@Deprecated
public interface IItemModel extends IItemSet {

	/**
	 * Returns the item set this model belongs to.
	 */
	IItemSet itemSet();
	
}
