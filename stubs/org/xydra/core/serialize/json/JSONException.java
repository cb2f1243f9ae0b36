/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.json;

/**
 * A value cannot be written as JSON. Checked: callers catch it around JSON encoding calls.
 */
public class JSONException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public JSONException(final String message) {
		super(message);
	}
}
