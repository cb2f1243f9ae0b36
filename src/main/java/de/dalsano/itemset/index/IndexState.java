package de.dalsano.itemset.index;

import com.google.common.collect.Sets;

import org.xydra.base.XId;

/**
 * Tracks whether one managed index is computed (fresh) and whether it is updating (receiving
 * change events). It starts neither computed nor updating.
 */
public class IndexState {
	
	private final IndexManager indexManager;
	private final XId id;
	
	public IndexState(IndexManager indexManager, XId id, String label, IItemSetManagedIndex index) {
		this.indexManager = indexManager;
		this.id = id;
		this.label = label;
		this.managedIndex = index;
	}
	
	private boolean isComputed = false;
	private boolean isUpdating = false;
	private final String label;
	private final IItemSetManagedIndex managedIndex;
	
	/**
	 * @return the id of this index
	 */
	public XId getId() {
		return this.id;
	}
	
	/**
	 * Mark index as stale ("not computed")
	 */
	public void markAsDirty() {
		this.isComputed = false;
	}
	
	/**
	 * Mark index as fresh ("computed")
	 */
	public void markAsComputed() {
		this.isComputed = true;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public IItemSetManagedIndex getManagedIndex() {
		return this.managedIndex;
	}
	
	public boolean isComputed() {
		return this.isComputed;
	}
	
	public boolean isUpdating() {
		return this.isUpdating;
	}
	
	/**
	 * Changes only the flag. IndexManager.setUpdating also moves the index between the event sets.
	 */
	void setUpdating(boolean updating) {
		this.isUpdating = updating;
	}
	
	/**
	 * Force re-calculation of this index.
	 * 
	 * @param indexProgressCallback may be null
	 */
	public void forceReCompute(IndexManager.IIndexProgress indexProgressCallback) {
		// Marking it dirty first forces ensureIsComputed to clear and rebuild the index even if it
		// was fresh.
		markAsDirty();
		ensureIsComputed(indexProgressCallback);
	}
	
	/**
	 * @param indexProgressCallback may be null
	 * @return true iff anything was recomputed
	 */
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgressCallback) {
		if(isComputed()) {
			return false;
		} else {
			// Recomputes just this index. It walks the whole item set only when this index
			// implements one of the item-set index kinds.
			return this.indexManager.reCompute(Sets.newHashSet(this), indexProgressCallback);
		}
	}
	
	/**
	 * @param computed desired value or null for 'don't care'
	 * @param updating desired value or null for 'don't care'
	 * @return true iff assertion did not fail
	 */
	public boolean assertIs_computed_updating(Boolean computed, Boolean updating) {
		assert_(
				computed,
				isComputed(),
				"isComputed");
		assert_(
				updating,
				isUpdating(),
				"isUpdating");
		// Always true when it returns. A mismatch throws instead of returning false, which lets it
		// be used inside assert.
		return true;
	}
	
	/**
	 * @param desired 'desired' value
	 * @param actual 'actual' value
	 * @param msg aspect of state that does not match yet
	 * @throws IllegalStateException if desired value set and doesn't match
	 *             actual
	 */
	void assert_(Boolean desired, boolean actual, String msg) {
		// A null desired value matches any actual value.
		boolean defined = desired != null;
		boolean matches = !defined || desired.booleanValue() == actual;
		if(!matches)
			throw new IllegalStateException("Index '" + getLabel() + "'[" + getId() + "] " + msg
					+ " Expected:" + desired + " but was " + actual);
	}
	
	@Override
	public String toString() {
		return this.id + ".computed=" + this.isComputed + ",updating=" + this.isUpdating;
	}
	
}
