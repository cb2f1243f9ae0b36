/*
 * Plain outcome holder that starts as failed, with an immutable empty set that callers must
 * replace rather than add to.
 */
package de.dalsano.dwzmodel.io;

import de.dalsano.itemset.IItem;

import java.util.Collections;
import java.util.Set;

public class ImportResult {

	public boolean success = false;
	/** items that carry wiki text */
	public Set<IItem> itemsWithWikiContent = Collections.emptySet();
}
