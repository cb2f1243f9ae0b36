/*
 * Exposes the objects this one depends on, as an untyped collection.
 */
package de.dalsano.itemset.index;

import java.util.Collection;

public interface IDepend {
	
	Collection<?> getDependencies();
	
}
