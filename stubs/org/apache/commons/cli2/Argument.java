/* Replacement for commons-cli2 (served by no registry), written from this project's callers. */
package org.apache.commons.cli2;

/**
 * The values of an option.
 */
public interface Argument extends Option {
	
	/**
	 * Checks the values the command line holds for the given option.
	 * 
	 * @throws OptionException if they do not fit this argument
	 */
	void validate(WriteableCommandLine commandLine, Option option) throws OptionException;
}
