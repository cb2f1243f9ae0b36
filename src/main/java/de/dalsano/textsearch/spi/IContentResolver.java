package de.dalsano.textsearch.spi;

/**
 * Gives the text of an indexed value, e.g. the content of an item, for scoring and sorting.
 *
 * @param <V> type of the indexed values
 */
public interface IContentResolver<V> {

	/**
	 * @param value
	 * @return the text content of the value or null if it has none
	 */
	String getContentAsStringForTextIndexing(V value);

}
