/*
 * Holds static helpers for search. Two filters keep only ids that triple statistics list as
 * relations or as properties, and toFilter maps the ResultFilter enum onto them. highlight marks
 * matched strings in a text with HTML spans. Two match orderings are built as Guava compound
 * chains starting from allEqual, so each later comparator only breaks ties left by the earlier
 * ones. SearchEngine uses toFilter and the quality-first ordering.
 */
package de.dalsano.mybase.model.search;

import com.google.common.collect.Ordering;

import de.dalsano.mybase.model.api.ITripleStats;
import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.compare.LexicographicMatchComperator;
import de.dalsano.textsearch.compare.LongestStringComparator;
import de.dalsano.textsearch.compare.OptionalFilterComparator;
import de.dalsano.textsearch.compare.QualityMatchComparator;
import de.dalsano.textsearch.compare.ShortestFirstMatchComparator;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.index.iterator.IFilter;

public class SearchEngines {

	/**
	 * Accepts ids that appear as keys in the relation usage counts; the map is requested from the
	 * stats object on every call rather than kept.
	 */
	public static IFilter<XId> createFilterRelations(final ITripleStats tripleStats) {
		return new IFilter<XId>() {
			@Override
			public boolean matches(XId value) {
				// relations are defined as items that have a triple with their
				// id
				// as a predicate (= are associated with...)
				return tripleStats.relationUsageCounts().containsKey(value);
			}
		};
	}

	/**
	 * Accepts ids that appear as keys in the property change counts, again asking the stats object
	 * on each call.
	 */
	public static IFilter<XId> createFilterProperties(final ITripleStats tripleStats) {
		return new IFilter<XId>() {
			@Override
			public boolean matches(XId itemId) {
				boolean matches = tripleStats.propertyChangeCounts().containsKey(itemId);
				return matches;
			}
		};
	}

	public static final String HIGHLIGHT_PRE = "<span class='highlight'>";
	public static final String HIGHLIGHT_POST = "</span>";

	/**
	 * Wraps every found occurrence of the matched strings in HIGHLIGHT_PRE and HIGHLIGHT_POST.
	 * When case does not matter it searches a lower-cased copy but copies the output from the
	 * original text. Each occurrence is recorded as an inclusive range, and ranges are emitted in
	 * iterator order. Example: text "Foo bar" with matched string "BAR" and caseMatters false is
	 * found at 4, giving range 4..6 and the result "Foo " + pre + "bar" + post.
	 */
	public static String highlight(Match<XId> match, String plainText, boolean caseMatters) {
		assert match != null;
		assert plainText != null;

		if (match.getMatchedStrings().isEmpty()) {
			return plainText;
		}

		// Search with the longest strings first
		List<String> matchedStringsLongestFirst = new ArrayList<String>(match.getMatchedStrings().size());
		matchedStringsLongestFirst.addAll(match.getMatchedStrings());
		Collections.sort(matchedStringsLongestFirst, new LongestStringComparator());

		// Index highlight ranges
		IntegerRangeIndex highlighted = new IntegerRangeIndex();
		String s = caseMatters ? plainText : plainText.toLowerCase();
		for (String matchedString : matchedStringsLongestFirst) {
			assert matchedString.length() > 0;
			int index = 0;
			int i;
			do {
				i = s.indexOf(caseMatters ? matchedString : matchedString.toLowerCase(), index);
				if (i >= 0 && matchedString.length() > 0) {
					highlighted.index(i, i + matchedString.length() - 1);
					// Resuming after the end of the found occurrence keeps it from being found
					// again, so the loop ends once indexOf returns -1.
					index = i + matchedString.length();
				}
			} while (i >= 0 && matchedString.length() > 0);
		}

		// Highlight text
		StringBuilder buf = new StringBuilder();
		Iterator<Map.Entry<Integer, Integer>> it = highlighted.rangesIterator();
		int lastHighlighted = 0;
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> highlight = it.next();
			int start = highlight.getKey();
			int end = highlight.getValue();
			if (start > lastHighlighted) {
				buf.append(plainText.subSequence(lastHighlighted, start));
			}
			buf.append(HIGHLIGHT_PRE);
			buf.append(plainText.subSequence(start, end + 1));
			buf.append(HIGHLIGHT_POST);
			// The range end is inclusive, so the next plain segment starts one position past it.
			lastHighlighted = end + 1;
		}

		if (lastHighlighted < plainText.length()) {
			buf.append(plainText.subSequence(lastHighlighted, plainText.length()));
		}

		return buf.toString();
	}

	/**
	 * All yields null, meaning no restriction; the default branch throws for any constant the
	 * switch does not list.
	 */
	public static IFilter<XId> toFilter(ITripleStats tripleStats, ResultFilter resultType) {
		switch (resultType) {
		case All:
			return null;
		case Relations:
			return createFilterRelations(tripleStats);
		case Properties:
			return createFilterProperties(tripleStats);
		default:
			throw new AssertionError();
		}
	}

	public enum ResultFilter {
		All, Relations, Properties
	}

	public static Comparator<? super Match<XId>> createMatchComparator_quality_short(
	        IContentResolver<XId> contentResolver) {

		// allEqual returns zero for every pair, so the order is decided by quality, then by
		// shorter content, then lexicographically.
		Ordering<Match<XId>> comparator = Ordering.allEqual()

		// use quality first
		.compound(new QualityMatchComparator())
		        // prefer smaller contents
		        .compound(new ShortestFirstMatchComparator(contentResolver))
		        // lexicographic ordering of texts as neutral fallback
		        .compound(new LexicographicMatchComperator(contentResolver));

		return comparator;
	}

	public static Comparator<? super Match<XId>> createMatchComparator_short_quality(
	        IContentResolver<XId> contentResolver, IFilter<XId> optionalValueFilter) {
		// Puts the optional filter in front and content length ahead of quality, so shorter texts
		// win over better-scored ones.
		Ordering<Match<XId>> comparator = Ordering.allEqual()
		// optionally prefer a given filter
		.compound(new OptionalFilterComparator(optionalValueFilter))

		// prefer smaller contents
		.compound(new ShortestFirstMatchComparator(contentResolver))

		// use quality only as neutral fallback
		.compound(new QualityMatchComparator())

		// lexicographic ordering of texts as neutral fallback
		.compound(new LexicographicMatchComperator(contentResolver));

		return comparator;
	}
}
