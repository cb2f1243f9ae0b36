/*
 * Reports whether an object's derived state has already been computed.
 */
package de.dalsano.itemset.index;

public interface IComputedState {
	
	boolean isComputed();
	
}
