/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

import org.xydra.base.XAddress;

/**
 * A set of addresses. GWT-translatable.
 */
public interface XAddressSetValue extends XCollectionValue<XAddress> {

	/** @return a new set value that also contains address */
	XAddressSetValue add(XAddress address);

	/** @return a new set value without address */
	XAddressSetValue remove(XAddress address);

}
