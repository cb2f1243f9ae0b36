package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;

import java.util.Comparator;

import org.xydra.index.iterator.IFilter;

/**
 * Puts matches whose value the filter accepts first; with no filter, all matches are equal.
 *
 * @param <V> type of the values
 */
public class OptionalFilterComparator<V> implements Comparator<Match<V>> {

	private final IFilter<V> filterOrNull;

	public OptionalFilterComparator(final IFilter<V> filterOrNull) {
		this.filterOrNull = filterOrNull;
	}

	@Override
	public int compare(final Match<V> a, final Match<V> b) {
		if(this.filterOrNull == null) {
			// Without a filter every pair ties, so a stable sort keeps the order it was given.
			return 0;
		}
		// b before a gives descending order, so accepted (true) sorts before rejected (false).
		return Boolean.compare(this.filterOrNull.matches(b.getValue()), this.filterOrNull.matches(a.getValue()));
	}

}
