/*
 * Orders items by their content string, placing items that have no string last.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IItem;

import java.util.Comparator;

/**
 * Compare {@link IItem} by their String-content field - if there is one.
 */
public class LexicographicItemComparator implements Comparator<IItem> {

	@Override
	public int compare(IItem a, IItem b) {
		return compareByContent(a, b);
	}

	public int compareByContent(IItem aItem, IItem bItem) {
		CBrowserRenderableContent aContent = aItem.getContent();
		CBrowserRenderableContent bContent = bItem.getContent();

		String a = aContent.getContentAsString();
		String b = bContent.getContentAsString();

		// When both strings are null the ids decide, so two contentless items with different ids
		// are not treated as equal; for example "apple" < "banana" < an item with null content.
		if(a == null) {
			if(b == null) {
				return aItem.getId().compareTo(bItem.getId());
			}
			return 1;
		} else {
			if(b == null) {
				return -1;
			}
		}

		// String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
		return a.compareTo(b);
	}
}
