package de.dalsano.textsearch.score;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns query results into scored {@link Match}es.
 *
 * @param <V> type of the values
 */
public class Scores<V> {

	/**
	 * Rates one value for a query.
	 *
	 * @param <V> type of the values
	 */
	public interface IScorer<V> {

		/**
		 * @param query
		 * @param value
		 * @param content of the value, may be null
		 * @return the match for the value
		 */
		Match<V> score(ITextQuery<V> query, V value, String content);

	}

	/** Points of a query fragment that equals a fragment of the content */
	private static final double WORD = 1;

	/** Points of a query fragment that starts a fragment of the content */
	private static final double PREFIX = 0.5;

	/** Points of a query fragment that occurs elsewhere in the content */
	private static final double INFIX = 0.25;

	/**
	 * q = 1 if the content equals the phrase (ignoring case and surrounding space); else 0.9 times
	 * the average points of the query fragments.
	 */
	private final IScorer<V> fulltextDefault = new IScorer<V>() {

		@Override
		public Match<V> score(final ITextQuery<V> query, final V value, final String content) {
			// Keeps the query fragments that scored, in query order; a fragment repeated in the
			// query is kept once.
			Set<String> matched = new LinkedHashSet<String>();
			if(content == null) {
				// A value without content scores 0 and matches nothing.
				return new Match<V>(value, 0, matched);
			}
			// Content fragments come lower cased from toFragments, so they compare directly with
			// the lower-case query fragments.
			List<String> contentFragments = TextIndex.toFragments(content);
			String lowerContent = content.toLowerCase();
			double points = 0;
			int count = 0;
			for(String fragment : query.getFragments()) {
				// The empty fragment of a phrase without fragments is not counted, so such a query
				// scores every value 0.
				if(fragment.isEmpty()) {
					continue;
				}
				count++;
				double best = 0;
				for(String contentFragment : contentFragments) {
					if(contentFragment.equals(fragment)) {
						best = WORD;
						// A whole word is the best result, so there is no need to look further; a
						// prefix keeps looking for a whole word.
						break;
					}
					if(contentFragment.startsWith(fragment)) {
						best = PREFIX;
					}
				}
				// Inner occurrences are checked only when no fragment of the content equals or
				// starts with the query fragment.
				if(best == 0 && lowerContent.contains(fragment)) {
					best = INFIX;
				}
				if(best > 0) {
					matched.add(fragment);
				}
				points += best;
			}
			double q;
			// count > 0 keeps an empty phrase from scoring 1 against blank content.
			if(count > 0 && content.trim().equalsIgnoreCase(query.getPhrase().trim())) {
				q = 1;
			} else {
				// The 0.9 factor keeps every inexact match below an exact one. Query "foo ba" on
				// "foo bar baz": foo = 1, ba = 0.5 (prefix), so q = 0.9 * 1.5 / 2 = 0.675.
				q = count == 0 ? 0 : 0.9 * points / count;
			}
			return new Match<V>(value, q, matched);
		}
	};

	private final IContentResolver<V> contentResolver;

	public Scores(final IContentResolver<V> contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * @param query that produced the values
	 * @param values
	 * @param scorer
	 * @return one match per value, in the order of the values
	 */
	public List<Match<V>> score(final ITextQuery<V> query, final Iterator<V> values, final IScorer<V> scorer) {
		List<Match<V>> matches = new ArrayList<Match<V>>();
		while(values.hasNext()) {
			V value = values.next();
			// The content is fetched for each value and may be null.
			matches.add(scorer.score(query, value, this.contentResolver.getContentAsStringForTextIndexing(value)));
		}
		return matches;
	}

	/**
	 * @return a scorer that prefers contents equal to the phrase, then whole words over word
	 *         beginnings over other occurrences
	 */
	public IScorer<V> getScorerFulltextDefault() {
		return this.fulltextDefault;
	}

}
