package de.dalsano.textsearch.query;

import java.util.Set;

import org.xydra.index.iterator.ClosableIterator;

/**
 * A query over an index that returns values.
 *
 * @param <V> type of the values
 */
public interface IQuery<V> {

	/**
	 * @return the results; close the iterator when done
	 */
	ClosableIterator<V> execute();

	/**
	 * @return the results as a set
	 */
	Set<V> executeToSet();

	/**
	 * @param maxResults {@link Integer#MAX_VALUE} for no limit
	 * @return this query, for chaining
	 */
	IQuery<V> setMaxResults(int maxResults);

}
