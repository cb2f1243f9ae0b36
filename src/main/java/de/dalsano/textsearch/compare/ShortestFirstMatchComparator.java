package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

/**
 * Orders matches by the length of their content, shortest first; no content counts as longest.
 *
 * @param <V> type of the values
 */
public class ShortestFirstMatchComparator<V> implements Comparator<Match<V>> {

	private final IContentResolver<V> contentResolver;

	public ShortestFirstMatchComparator(final IContentResolver<V> contentResolver) {
		this.contentResolver = contentResolver;
	}

	private int length(final Match<V> match) {
		String content = this.contentResolver.getContentAsStringForTextIndexing(match.getValue());
		// MAX_VALUE puts values without content after all others; two such values tie.
		return content == null ? Integer.MAX_VALUE : content.length();
	}

	@Override
	public int compare(final Match<V> a, final Match<V> b) {
		// Integer.compare, not subtraction, so MAX_VALUE cannot overflow the result.
		return Integer.compare(length(a), length(b));
	}

}
