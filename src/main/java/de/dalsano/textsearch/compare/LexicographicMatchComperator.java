package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

/**
 * Orders matches by the content of their values, see {@link LexicographicContentComperator}.
 *
 * @param <V> type of the values
 */
public class LexicographicMatchComperator<V> implements Comparator<Match<V>> {

	private final LexicographicContentComperator<V> contentComparator;

	public LexicographicMatchComperator(final IContentResolver<V> contentResolver) {
		this.contentComparator = new LexicographicContentComperator<V>(contentResolver);
	}

	@Override
	public int compare(final Match<V> a, final Match<V> b) {
		// Only the content of the values counts; matches with equal content compare as 0 even when
		// their q differs.
		return this.contentComparator.compare(a.getValue(), b.getValue());
	}

}
