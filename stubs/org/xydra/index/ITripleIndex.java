/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.util.Iterator;

/**
 * An in-memory store of (s,p,o) triples with pattern queries; null or a wildcard constraint at a
 * position means any value.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public interface ITripleIndex<K, L, M> extends IIndex, ITripleSource<K, L, M>,
		IRemovableTripleSink<K, L, M> {

	/**
	 * @return a readable listing of the content
	 */
	String dump();

	/**
	 * @param s
	 * @param p
	 * @return the distinct objects of triples (s,p,*)
	 */
	Iterator<M> getObjects_SPX(K s, L p);

	/**
	 * @return all distinct objects
	 */
	Iterator<M> getObjects_XXX();

	/**
	 * @param s
	 * @param o
	 * @return the distinct predicates of triples (s,*,o)
	 */
	Iterator<L> getPredicates_SXO(K s, M o);

	/**
	 * @param s
	 * @return the distinct predicates of triples (s,*,*)
	 */
	Iterator<L> getPredicates_SXX(K s);

	/**
	 * @return all distinct predicates
	 */
	Iterator<L> getPredicates_XXX();

	/**
	 * @param p
	 * @param o
	 * @return the distinct subjects of triples (*,p,o)
	 */
	Iterator<K> getSubjects_XPO(L p, M o);

	/**
	 * @return all distinct subjects
	 */
	Iterator<K> getSubjects_XXX();

}
