/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.value;

/**
 * A byte array value. GWT-translatable.
 */
public interface XBinaryValue extends XValue {

	/** @return the bytes */
	byte[] getValue();

}
