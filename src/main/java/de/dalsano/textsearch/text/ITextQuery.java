package de.dalsano.textsearch.text;

import de.dalsano.textsearch.query.IQuery;

import java.util.List;

/**
 * A query for a phrase in a text index.
 *
 * @param <V> type of the values
 */
public interface ITextQuery<V> extends IQuery<V> {

	/**
	 * @return the phrase as given by the user
	 */
	String getPhrase();

	/**
	 * @return the words of the phrase, as given
	 */
	List<String> getWords();

	/**
	 * @return the fragments that are looked up in the index (lower case)
	 */
	List<String> getFragments();

}
