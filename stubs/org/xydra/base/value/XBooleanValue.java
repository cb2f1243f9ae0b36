/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A boolean value. GWT-translatable.
 */
public interface XBooleanValue extends XValue {

	boolean contents();

}
