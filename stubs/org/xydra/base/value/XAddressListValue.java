/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import org.xydra.base.XAddress;

/**
 * A list of addresses. GWT-translatable.
 */
public interface XAddressListValue extends XCollectionValue<XAddress> {

	/** @return the element at index */
	XAddress get(int index);

	/** @return a new list value with address inserted at index */
	XAddressListValue add(int index, XAddress address);

	/** @return a new list value without the element at index */
	XAddressListValue remove(int index);

}
