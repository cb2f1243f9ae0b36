package de.dalsano.itemset.impl;

import java.util.Comparator;

import org.xydra.base.IHasXId;

/**
 * Compares {@link IHasXId}s based on their {@link XId}s.
 * 
 */
public class HasIdComparator implements Comparator<IHasXId> {

	@Override
	public int compare(IHasXId a, IHasXId b) {
		// Orders by id only, so two distinct objects with equal ids compare as 0.
		return compare_static(a, b);
	}

	/**
	 * Both arguments and their ids must be non-null. The method is not static despite its name.
	 */
	public int compare_static(IHasXId aId, IHasXId bId) {
		return aId.getId().compareTo(bId.getId());
	}

}
