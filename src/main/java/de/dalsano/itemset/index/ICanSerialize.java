/*
 * Lets an object export its state as a Serializable value and restore it later.
 */
package de.dalsano.itemset.index;

import java.io.Serializable;

public interface ICanSerialize {
	
	Serializable getSerializableState();
	
	void setSerializableState(Serializable state);
	
}
