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
		return compareById(a, b);
	}

	/**
	 * Both arguments and their ids must be non-null.
	 */
	public int compareById(IHasXId a, IHasXId b) {
		return a.getId().compareTo(b.getId());
	}

}
