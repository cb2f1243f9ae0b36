/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A list or set of elements; iterates them in order (sets: in their own order). GWT-translatable.
 */
public interface XCollectionValue<E> extends XValue, Iterable<E> {

	/** @return the type of the elements */
	ValueType getComponentType();

	/** @return the number of elements */
	int size();

}
