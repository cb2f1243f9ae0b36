/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * An int value. GWT-translatable.
 */
public interface XIntegerValue extends XValue {

	int contents();

}
