package de.dalsano.textsearch.text;

import de.dalsano.textsearch.fragment.FragmentIndex;
import de.dalsano.textsearch.fragment.FragmentQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.Iterators;

/**
 * A phrase query on a {@link TextIndex}: one {@link FragmentQuery} per distinct fragment of the
 * phrase; the result holds the values found by all of them. A phrase without fragments becomes a
 * query for the empty fragment, which in prefix mode matches all values.
 *
 * @param <V> type of the values
 */
class TextQuery<V extends Serializable> implements ITextQuery<V> {

	private final String phrase;

	private final List<String> fragments;

	private final List<FragmentQuery<V>> subQueries = new ArrayList<FragmentQuery<V>>();

	private int maxResults = Integer.MAX_VALUE;

	TextQuery(final FragmentIndex<V> fragmentIndex, final String phrase, final IFilter<V> filterOrNull,
			final boolean prefixMatch) {
		this.phrase = phrase;
		// Duplicate fragments are dropped in order: "foo Foo bar" gives [foo, bar], so each is
		// looked up once.
		List<String> distinct = new ArrayList<String>(new LinkedHashSet<String>(TextIndex.toFragments(phrase)));
		// There is always at least one fragment, so there is always at least one sub-query.
		this.fragments = distinct.isEmpty() ? Collections.singletonList("") : distinct;
		for(String fragment : this.fragments) {
			// The filter goes to every sub-query, so each value in the intersection has passed it.
			this.subQueries.add(FragmentQuery.create(fragmentIndex, fragment, prefixMatch).setValueFilter(
					filterOrNull));
		}
	}

	/** @return the values found by all sub-queries, ignoring the limit */
	private Set<V> intersection() {
		// Never null on return, because subQueries is never empty.
		Set<V> result = null;
		for(FragmentQuery<V> subQuery : this.subQueries) {
			if(result == null) {
				// A copy, so retainAll leaves the sub-query's result untouched.
				result = new LinkedHashSet<V>(subQuery.executeToSet());
			} else {
				result.retainAll(subQuery.executeToSet());
			}
			// Once the set is empty, no later sub-query can add to it.
			if(result.isEmpty()) {
				break;
			}
		}
		return result;
	}

	@Override
	public ClosableIterator<V> execute() {
		// The limit was already passed to the single sub-query by setMaxResults.
		if(this.subQueries.size() == 1) {
			return this.subQueries.get(0).execute();
		}
		// The whole intersection is built first and only then cut to maxResults.
		return Iterators.limit(intersection().iterator(), this.maxResults);
	}

	/**
	 * @return a new set, the caller may change it
	 */
	@Override
	public Set<V> executeToSet() {
		if(this.subQueries.size() == 1) {
			// A copy, so the caller may change it.
			return new LinkedHashSet<V>(this.subQueries.get(0).executeToSet());
		}
		Set<V> all = intersection();
		if(all.size() <= this.maxResults) {
			return all;
		}
		Set<V> result = new LinkedHashSet<V>();
		Iterator<V> it = all.iterator();
		while(result.size() < this.maxResults) {
			// it.next() cannot run out here, because the intersection holds more than maxResults
			// values.
			result.add(it.next());
		}
		return result;
	}

	@Override
	public ITextQuery<V> setMaxResults(final int maxResults) {
		this.maxResults = maxResults;
		// With several sub-queries the limit is applied only after intersecting; limiting each
		// sub-query would lose values they share.
		if(this.subQueries.size() == 1) {
			this.subQueries.get(0).setMaxResults(maxResults);
		}
		return this;
	}

	@Override
	public String getPhrase() {
		return this.phrase;
	}

	@Override
	public List<String> getWords() {
		String trimmed = this.phrase.trim();
		// Words are split from the raw phrase on whitespace only: " Foo-Bar  x" gives [Foo-Bar,
		// x].
		return trimmed.isEmpty() ? Collections.<String> emptyList() : Arrays.asList(trimmed.split("\\s+"));
	}

	@Override
	public List<String> getFragments() {
		return this.fragments;
	}

	@Override
	public String toString() {
		return "TextQuery '" + this.phrase + "' " + this.subQueries
				+ (this.maxResults < Integer.MAX_VALUE ? " [max=" + this.maxResults + "]" : "");
	}

}
