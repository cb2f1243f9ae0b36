/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A set of addresses that iterates them in the order of their URI form. GWT-translatable.
 */
public interface XAddressSortedSetValue extends XAddressSetValue {

}
