/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

/**
 * Receives triples.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public interface ITripleSink<K, L, M> {

	/**
	 * @param s
	 * @param p
	 * @param o
	 * @return true if this changed the sink
	 */
	boolean index(K s, L p, M o);

}
