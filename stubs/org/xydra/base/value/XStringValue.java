/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A text value. GWT-translatable.
 */
public interface XStringValue extends XValue {

	/** @return the text */
	String contents();

	/** @return the text, same as {@link #contents()} */
	String getValue();

}
