/*
 * Keeps statistics for query planning in a wrapped ITripleStats: how many triples use each
 * predicate, the net number of property values per property key, and the total triple count. The
 * constructor registers the adapter with the IndexManager as "_tripleStats". The IndexManager then
 * feeds it triple and property add/remove callbacks, which update the counts through increment and
 * decrement. Reading accessors call ensureIsComputed first, while setNumberOfTriples and clear
 * write directly without that check.
 */
package de.dalsano.mybase.model.api;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;

public class TripleStatsAdapter implements ITripleStats, IItemSetManagedIndex, IItemSetTripleIndex,
 IItemSetPropertyIndex {

	/**
	 * An id with no entry throws IllegalStateException; otherwise the entry is lowered and kept
	 * even at zero or below, e.g. 1 minus 1 leaves the id mapped to 0.
	 */
	public static void decrement(Map<XId, Integer> map, XId id, int decrement) {
		Integer count = map.get(id);
		if(count == null) {
			throw new IllegalStateException();
		} else {
			map.put(id, count - decrement);
		}
	}

	/**
	 * A missing id starts at the increment itself, so an increment of 0 creates a 0 entry for a
	 * new id and leaves an existing count unchanged.
	 */
	public static void increment(Map<XId, Integer> map, XId id, int increment) {
		Integer count = map.get(id);
		if(count == null) {
			map.put(id, increment);
		} else {
			map.put(id, count + increment);
		}
	}

	private final ITripleStats tripleStats;

	private final IndexState indexState;

	public TripleStatsAdapter(IndexManager indexManager, ITripleStats tripleStats) {
		assert tripleStats != null;
		this.tripleStats = tripleStats;
		this.indexState = indexManager.register(this, Base.toId("_tripleStats"), "Triple Statistics Index");
	}

	@Override
	public void close() {
		// NOP
	}

	@Override
	public void clear() {
		// Clear also resets the triple count.
		this.tripleStats.setNumberOfTriples(0);
		// Clearing depends on the wrapped stats returning their live maps; the asserts check that
		// clearing the returned map emptied the stored state.
		this.tripleStats.relationUsageCounts().clear();
		assert this.tripleStats.relationUsageCounts().isEmpty();
		this.tripleStats.propertyChangeCounts().clear();
		assert this.tripleStats.propertyChangeCounts().isEmpty();
	}

	@Override
	public XId getId() {
		return Base.toId("_tripleStats");
	}

	@Override
	public String getStats() {
		// Reports the number of distinct keys in each map, not the summed counts.
		return "propChange=" + this.tripleStats.propertyChangeCounts().keySet().size() + " relUsage="
		        + this.tripleStats.relationUsageCounts().keySet().size();
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.tripleStats.propertyChangeCounts().isEmpty() && this.tripleStats.relationUsageCounts().isEmpty();
	}

	@Override
	public long numberOfTriples() {
		ensureIsComputed(null);
		return this.tripleStats.numberOfTriples();
	}

	@Override
	public Map<XId, Integer> propertyChangeCounts() {
		ensureIsComputed(null);
		return this.tripleStats.propertyChangeCounts();
	}

	@Override
	public Map<XId, Integer> relationUsageCounts() {
		ensureIsComputed(null);
		return this.tripleStats.relationUsageCounts();
	}

	@Override
	public void setNumberOfTriples(long numberOfTriples) {
		this.tripleStats.setNumberOfTriples(numberOfTriples);
	}

	@Override
	public int size() {
		ensureIsComputed(null);
		// Size is the total triple count narrowed to int, not the number of map entries.
		return (int)this.tripleStats.numberOfTriples();
	}

	@Override
	public void onTripleAdd(XId s, XId p, XId o) throws Exception {
		// important statistics for query planning

		// add a relation
		increment(this.tripleStats.relationUsageCounts(), p, 1);

		/*
		 * if triple is 'subject hasType relation' then make sure the relation
		 * has a statistical record of its usage.
		 */
		if(p.equals(CDS.INSTANCE.hasType) && o.equals(CDS.INSTANCE.type_relation)) {
			// Declaring s as a relation adds a 0 entry through increment, so the relation appears
			// in relationUsageCounts before any triple uses it as predicate, while an existing
			// count stays as it is.
			XId relId = s;
			increment(this.tripleStats.relationUsageCounts(), relId, 0);
		}

		// increase overall number of triples
		this.tripleStats.setNumberOfTriples(this.tripleStats.numberOfTriples() + 1);

	}

	@Override
	public void onTripleRemove(XId s, XId p, XId o) throws Exception {
		// important statistics for query planning

		// remove a relation
		decrement(this.tripleStats.relationUsageCounts(), p, 1);

		/*
		 * if triple is 'subject hasType relation' then drop the statistical
		 * record of the relation if it is no longer used.
		 */
		if(p.equals(CDS.INSTANCE.hasType) && o.equals(CDS.INSTANCE.type_relation)) {
			XId relId = s;
			// Comparing with 0 unboxes the entry, so this relies on the entry created when the
			// type triple was added; e.g. a relation still used twice keeps its entry of 2, and
			// one with 0 is dropped.
			if(this.tripleStats.relationUsageCounts().get(relId) == 0) {
				this.tripleStats.relationUsageCounts().remove(relId);
			}
		}

		// decrease overall number of triples
		this.tripleStats.setNumberOfTriples(this.tripleStats.numberOfTriples() - 1);

	}

	@Override
	public void onPropertyAdd(IProperty property, CBrowserRenderableContent newContent) throws Exception {
		// Since onPropertyChange leaves the counts untouched, each key's count is adds minus
		// removes; e.g. two adds and one remove give 1.
		XId p = property.getPropertyKey();
		// increase property change stats
		increment(this.tripleStats.propertyChangeCounts(), p, 1);
	}

	@Override
	public void onPropertyRemove(IProperty property, CBrowserRenderableContent oldContent) throws Exception {
		XId p = property.getPropertyKey();
		// decrease property change stats
		decrement(this.tripleStats.propertyChangeCounts(), p, 1);
	}

	@Override
	public void onPropertyChange(IProperty property, CBrowserRenderableContent oldValue,
	        CBrowserRenderableContent newValue) throws Exception {
		// property change stats does not get increased now
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}
}
