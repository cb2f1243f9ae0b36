/*
 * Read access to items as an iterator together with their count.
 */
package de.dalsano.itemset;

import java.util.Iterator;

public interface IItemSource {

	Iterator<IItem> items();

	long itemCount();

}
