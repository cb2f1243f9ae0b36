package de.dalsano.itemset;

import de.dalsano.cmodel.fact.CSymbol;

/**
 * An item belongs to exactly one item set, returned by itemSet.
 */
public interface IItem extends IEntity, CSymbol {

	// TODO take over myName to CSymbol
	String getDisplayString();
	
	// TODO use retain() instead and respects the 'deletedOrSchema'-flag there
	void setIsReference(boolean isReference);
	
	IItemSet itemSet();

}
