package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

/**
 * Orders values by their content, ignoring case first; values without content come last.
 *
 * @param <V> type of the values
 */
public class LexicographicContentComperator<V> implements Comparator<V> {

	private final IContentResolver<V> contentResolver;

	public LexicographicContentComperator(final IContentResolver<V> contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public int compare(final V a, final V b) {
		String ca = this.contentResolver.getContentAsStringForTextIndexing(a);
		String cb = this.contentResolver.getContentAsStringForTextIndexing(b);
		if(ca == null || cb == null) {
			return ca == null ? (cb == null ? 0 : 1) : -1;
		}
		int c = ca.compareToIgnoreCase(cb);
		// Ties of the case-blind order are broken by case, e.g. "A" before "a", so only equal
		// strings compare as 0.
		return c != 0 ? c : ca.compareTo(cb);
	}

}
