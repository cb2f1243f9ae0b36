/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A long value. GWT-translatable.
 */
public interface XLongValue extends XValue {

	long contents();

}
