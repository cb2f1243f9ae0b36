/* Replacement for commons-cli2 (served by no registry), written from this project's callers. */
package org.apache.commons.cli2;

/**
 * A command line does not fit its options.
 */
public class OptionException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public OptionException(final String message) {
		super(message);
	}
}
