/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

/**
 * A {@link ITripleSink} from which triples can also be removed.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public interface IRemovableTripleSink<K, L, M> extends ITripleSink<K, L, M> {

	/**
	 * @param s
	 * @param p
	 * @param o
	 * @return true if this changed the sink
	 */
	boolean deIndex(K s, L p, M o);

}
