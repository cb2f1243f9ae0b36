/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A double value. GWT-translatable.
 */
public interface XDoubleValue extends XValue {

	double contents();

}
