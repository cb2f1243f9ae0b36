package de.dalsano.textsearch;

import java.util.Collection;

/**
 * One search hit: a value, the quality of the match and the strings of the query that were found
 * in the value's content (for highlighting). Two matches are equal if their values are equal.
 *
 * @param <V> type of the value
 */
public class Match<V> {

	private final V value;

	private final double q;

	private final Collection<String> matchedStrings;

	/**
	 * @param value
	 * @param q quality, from 0 (nothing matched) to 1 (the content is the query)
	 * @param matchedStrings
	 */
	public Match(final V value, final double q, final Collection<String> matchedStrings) {
		// The collection is stored as given, not copied.
		this.value = value;
		this.q = q;
		this.matchedStrings = matchedStrings;
	}

	public V getValue() {
		return this.value;
	}

	/**
	 * @return quality from 0 to 1, higher is better
	 */
	public double q() {
		return this.q;
	}

	public Collection<String> getMatchedStrings() {
		return this.matchedStrings;
	}

	@Override
	public boolean equals(final Object o) {
		// Quality and matched strings are ignored, so a set of matches holds each value once.
		return o instanceof Match && this.value.equals(((Match<?>)o).value);
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return this.value + " q=" + this.q + " " + this.matchedStrings;
	}

}
