/*
 * Holds a triple count and two per-id usage maps, all set or filled by callers. The getters return
 * the maps themselves, so callers change this object's state directly.
 */
package de.dalsano.mybase.model.itemset;

import de.dalsano.mybase.model.api.ITripleStats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.xydra.base.XId;

/**
 * Groups statistical data of a set of triples.
 */
@SuppressWarnings("serial")
public class TripleStats implements ITripleStats, Serializable {

	/**
	 * Transient, like the maps, so Java serialization does not carry these values.
	 */
	private transient long numberOfTriples = 0;

	private transient Map<XId, Integer> propertyUsageMap = new HashMap<XId, Integer>();

	private transient Map<XId, Integer> relationUsageMap = new HashMap<XId, Integer>();

	@Override
	public long numberOfTriples() {
		return this.numberOfTriples;
	}

	/**
	 * Returns propertyUsageMap itself, the same map the field holds.
	 */
	@Override
	public Map<XId, Integer> propertyChangeCounts() {
		return this.propertyUsageMap;
	}

	@Override
	public Map<XId, Integer> relationUsageCounts() {
		return this.relationUsageMap;
	}

	@Override
	public void setNumberOfTriples(long n) {
		this.numberOfTriples = n;
	}

	/**
	 * Holds no resources, so it does nothing.
	 */
	@Override
	public void close() {
	}

}
