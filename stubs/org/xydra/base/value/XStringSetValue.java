/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import java.util.Set;

/**
 * A set of strings (ValueType.StringSet). GWT-translatable.
 */
public interface XStringSetValue extends XCollectionValue<String> {

	boolean contains(String s);

	/** @return a new set value that also contains s */
	XStringSetValue add(String s);

	/** @return a new set value without s */
	XStringSetValue remove(String s);

	/** @return the elements as a new mutable set (in iteration order) */
	Set<String> toSet();

}
