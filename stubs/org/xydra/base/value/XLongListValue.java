/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A list of longs. GWT-translatable.
 */
public interface XLongListValue extends XCollectionValue<Long> {

	/** @return the elements as a new array */
	long[] contents();

	/** @return a new list value with l appended */
	XLongListValue add(long l);

}
