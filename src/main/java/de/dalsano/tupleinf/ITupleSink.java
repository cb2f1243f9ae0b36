package de.dalsano.tupleinf;

/**
 * Receives tuples (a,b), e.g. those a tuple index has just inferred.
 *
 * @param <T> type of the tuple elements
 */
public interface ITupleSink<T> {

	/**
	 * @param a
	 * @param b
	 * @return true iff the tuple was new to this sink
	 */
	boolean index(T a, T b);

}
