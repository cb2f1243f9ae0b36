package de.dalsano.files;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A set of files described by include and exclude regexes.
 */
public class FileSet {

	List<String> includeRegexes = new ArrayList<String>();
	List<String> excludeRegexes = new ArrayList<String>();

	private Pattern pattern;

	/**
	 * @param s
	 * @return true if there are no include regexes
	 */
	public boolean isIncluded(final String s) {
		// This branch does nothing; the result never depends on s.
		if(this.pattern == null) {

		}
		// True only when no include regex is set; exclude regexes are never consulted.
		boolean included = this.includeRegexes.isEmpty(); // assume everything
		// is included
		// when there are
		// no includes
		return included;
	}
}
