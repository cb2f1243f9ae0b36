/*
 * Maps each value to one XId, giving a lookup from value to id.
 */
package de.dalsano.cmodel.fact.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.util.DumpUtilsBase;

public class ReferenceValues<T> {

	private final Map<T, XId> referenceValueMap = new HashMap<T, XId>();

	public int size() {
		return this.referenceValueMap.size();
	}

	public XId getIdOfReferenceValue(final T referenceValue) {
		return this.referenceValueMap.get(referenceValue);
	}

	public Iterator<T> getReferenceValues() {
		return this.referenceValueMap.keySet().iterator();
	}

	/**
	 * Adding a value again with the same id is allowed; a different id throws
	 * IllegalStateException after the map has already stored the new id.
	 */
	public void addReferenceValue(final XId id, final T value) {
		final XId previous = this.referenceValueMap.put(value, id);
		if (previous != null) {
			if (!id.equals(previous)) {
				throw new IllegalStateException("value '" + value + "' was already assigned to id '" + previous + "', now overwriting with id '" + id + "'");
			}
		}
	}

	/**
	 * Null is ignored, and removing an absent value does nothing.
	 */
	public void removeReferenceValue(final T value) {
		if (value != null) {
			this.referenceValueMap.remove(value);
		}
	}

	public void dump() {
		DumpUtilsBase.dump(this.referenceValueMap);
	}
}
