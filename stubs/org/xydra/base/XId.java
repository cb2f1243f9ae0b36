/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

import java.io.Serializable;

import org.xydra.base.value.XValue;

/**
 * An identifier: a short string that is a valid id (see
 * {@link org.xydra.base.id.BaseStringIDProvider#isValidId(String)}). Ids are used as map and set
 * keys: implementations must be equal, with equal hash codes, exactly when their strings are equal
 * ({@link String#hashCode()} of {@link #toString()}). An id is also a value of type
 * {@link org.xydra.base.value.ValueType#Id} and its own {@link #getId()}. GWT-translatable.
 */
public interface XId extends XValue, IHasXId, Comparable<XId>, Serializable {

	/** @return the UTF-8 bytes of the id string */
	byte[] toBytes();

	/** @return the plain id string */
	@Override
	String toString();

}
