/*
 * A managed index told when statements are added, removed or changed; each of these callbacks may
 * throw.
 */
package de.dalsano.itemset.index;

import de.dalsano.itemset.IStatement;

public interface IItemSetStatementIndex extends IItemSetManagedIndex {
	
	void onStatementAdd(IStatement statement) throws Exception;
	
	void onStatementRemove(IStatement statement) throws Exception;
	
	void onStatementChange(IStatement statement) throws Exception;
	
}
