package de.dalsano.itemset.index;

/**
 * A non-essential state that can be lazily re-created at any time. This state
 * may not be serializable.
 * 
 * 
 */
public interface IRecomputableState extends IComputedState {
	
	/**
	 * Recompute the data structures only if necessary.
	 * 
	 * @param progress
	 * @return true if the state was computed during this call, false if the
	 *         state is already good.
	 */
	boolean ensureIsComputed(IndexManager.IIndexProgress progress);
	
}
