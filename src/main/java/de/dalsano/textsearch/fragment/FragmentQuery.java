package de.dalsano.textsearch.fragment;

import de.dalsano.textsearch.text.ITextQuery;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;

/**
 * A query for a fragment in a {@link FragmentIndex}. It can also be used as a
 * key {@link Constraint} matching the fragment exactly or as a prefix.
 *
 *
 * @param <V> - the value-class of entries of the mapping {@link String} ->
 *            {@link Serializable}.
 *
 */
public class FragmentQuery<V extends Serializable> implements Constraint<String>, ITextQuery<V> {

	/**
	 * The result has no limit (Integer.MAX_VALUE) and no value filter.
	 */
	public static <X extends Serializable> FragmentQuery<X> create(FragmentIndex<X> fragmentIndex,
			String fragment, boolean prefixMatch) {
		return new FragmentQuery<X>(fragmentIndex, fragment, prefixMatch, Integer.MAX_VALUE);
	}

	/**
	 * the fragment to look for
	 */
	private final String fragment;

	/**
	 * Every execute method runs against this index, not against any index passed in later.
	 */
	private final FragmentIndex<V> fragmentIndex;

	/**
	 * maximum amount of results or {@link Integer#MAX_VALUE} if no limit is set
	 */
	private int maxResults;

	/**
	 * an optional value filter to apply
	 */
	private IFilter<V> optionalValueFilter = null;

	/**
	 * exact or prefix match
	 */
	private boolean prefixMatch;

	/**
	 * @param fragmentIndex
	 * @param fragment
	 * @param prefixMatch exact or partial
	 * @param maxResults max. amount of results
	 */
	public FragmentQuery(FragmentIndex<V> fragmentIndex, String fragment, boolean prefixMatch,
			int maxResults) {
		this.fragmentIndex = fragmentIndex;
		this.fragment = fragment;
		this.prefixMatch = prefixMatch;
		this.maxResults = maxResults;
	}

	@Override
	public Set<V> executeToSet() {
		return this.fragmentIndex.executeQueryAsSet(this);
	}

	@Override
	public ClosableIterator<V> execute() {
		ClosableIterator<V> it = this.fragmentIndex.executeQuery(this);
		// A value stored under several matching keys comes out of the trie once per key, and
		// distinct() keeps only its first occurrence. The limit in executeQuery is applied before
		// this step, so it counts those repeats.
		return Iterators.distinct(it);
	}

	@Override
	public String getExpected() {
		return this.fragment;
	}

	/**
	 * @return the fragment to look for
	 */
	public String getFragment() {
		return this.fragment;
	}

	/**
	 * @return the maximum number of results, {@link Integer#MAX_VALUE} if
	 *         unlimited.
	 */
	public int getMaxResults() {
		return this.maxResults;
	}

	public IFilter<V> getOptionalValueFilter() {
		return this.optionalValueFilter;
	}

	@Override
	public boolean isExact() {
		return !isPrefixMatch();
	}

	public boolean isPrefixMatch() {
		return this.prefixMatch;
	}

	@Override
	public boolean isStar() {
		// A fragment query never matches everything, not even with an empty fragment.
		return false;
	}

	@Override
	public boolean matches(String element) {
		// In prefix mode an empty fragment matches every key, because every string starts with "".
		if(isPrefixMatch()) {
			return element.startsWith(this.fragment);
		} else {
			return element.equals(this.fragment);
		}
	}

	/**
	 * Set the maximum number of results for this query. Use
	 * {@link Integer#MAX_VALUE} for no limit.
	 *
	 * @param m - max number of results
	 * @return this {@link FragmentQuery} object for chaining
	 */
	@Override
	public FragmentQuery<V> setMaxResults(final int m) {
		// Any value below Integer.MAX_VALUE makes isLimited() true. The query is changed in place,
		// which affects every holder of this instance.
		this.maxResults = m;
		return this;
	}

	/**
	 * When false, then exact match is performed, when true, all entries
	 * {@link String#startsWith(String)} of the current fragment are matched.
	 *
	 * @param b - set if prefix match should be used
	 * @return this query for chaining
	 */
	public FragmentQuery<V> setPrefixMatch(final boolean b) {
		this.prefixMatch = b;
		return this;
	}

	public FragmentQuery<V> setValueFilter(IFilter<V> optionalValueFilter) {
		this.optionalValueFilter = optionalValueFilter;
		return this;
	}

	@Override
	public String getPhrase() {
		return this.fragment;
	}

	@Override
	public List<String> getWords() {
		// Only fragments are held, never whole words.
		return Collections.emptyList();
	}

	@Override
	public List<String> getFragments() {
		return Collections.singletonList(this.fragment);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("'");
		b.append(this.fragment);
		b.append("'");
		// A trailing "*" marks prefix mode, e.g. 'ab'* [max=5] filter:...
		b.append(isExact() ? "" : "*");
		if(isLimited()) {
			b.append(" ");
			b.append("[max=");
			b.append(getMaxResults());
			b.append("]");
		}
		if(this.optionalValueFilter != null) {
			b.append(" filter:");
			b.append(this.optionalValueFilter.toString());
		}
		return b.toString();
	}

	/**
	 * @return true if this is limited by {@link #getMaxResults()}
	 */
	public boolean isLimited() {
		// Integer.MAX_VALUE is the only value that counts as unlimited.
		return getMaxResults() < Integer.MAX_VALUE;
	}

	/**
	 * @return true if this query is filtered
	 */
	public boolean isFiltered() {
		return this.optionalValueFilter != null;
	}

}
