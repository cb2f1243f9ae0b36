package de.dalsano.kfacet.impl.wiki.autolink;

import java.util.Set;

/**
 * A string fragment belonging to a String and tracking the positions of that
 * fragment.
 * 
 *
 * @param <I> type of the item ids in the search results
 */
class FragmentWithPosition<I> {
	private final String fragment;
	private final int startInclusive;
	private final int endExclusive;

	/**
	 * 
	 * Package-private, filled by {@link AutoLinkMachine}
	 */
	Set<I> searchResults;

	public FragmentWithPosition(String fragment, int startInclusive,
			int endExclusive) {
		this.fragment = fragment;
		this.startInclusive = startInclusive;
		this.endExclusive = endExclusive;
	}

	public int getStartInclusive() {
		return this.startInclusive;
	}

	public int getEndExclusive() {
		return this.endExclusive;
	}

	/**
	 * @return lower cased version of fragment for search
	 */
	public String getFragmentLowercased() {
		// A new lower cased string is built on every call, including for each trace line.
		return this.fragment.toLowerCase();
	}

	@Override
	public String toString() {
		// Shows "-" for a fragment not yet searched, to tell it apart from zero hits.
		return "'" + this.fragment + "'(" + this.startInclusive + ","
				+ this.endExclusive + ").searchResults="
				+ (this.searchResults == null ? "-" : this.searchResults.size());
	}

	/**
	 * @return the actual fragment string
	 */
	public String getFragment() {
		return this.fragment;
	}

}
