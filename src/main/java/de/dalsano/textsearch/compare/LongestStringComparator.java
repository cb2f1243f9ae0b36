package de.dalsano.textsearch.compare;

import java.util.Comparator;

/**
 * Orders strings by length, longest first.
 */
public class LongestStringComparator implements Comparator<String> {

	@Override
	public int compare(final String a, final String b) {
		// Arguments are swapped for descending order; equal lengths compare as 0.
		return Integer.compare(b.length(), a.length());
	}

}
