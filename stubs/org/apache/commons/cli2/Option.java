/* Replacement for commons-cli2 (served by no registry), written from this project's callers. */
package org.apache.commons.cli2;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * A command line option: it says which tokens it can take and describes itself for usage and help.
 */
public interface Option {
	
	/**
	 * @return true if the given token can be processed by this option
	 */
	boolean canProcess(WriteableCommandLine commandLine, String argument);
	
	/** Appends a one-line usage form of this option. */
	void appendUsage(StringBuffer buffer, Set helpSettings, Comparator comp);
	
	/** @return help lines describing this option */
	List<String> helpLines(int depth, Set helpSettings, Comparator comp);
}
