/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.util.Iterator;

import org.xydra.index.query.Constraint;
import org.xydra.index.query.ITriple;

/**
 * Answers triple pattern queries.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public interface ITripleSource<K, L, M> {

	/**
	 * @param c1 subject constraint
	 * @param c2 predicate constraint
	 * @param c3 object constraint
	 * @return true if a triple matches all three constraints
	 */
	boolean contains(Constraint<K> c1, Constraint<L> c2, Constraint<M> c3);

	/**
	 * @param s null = any
	 * @param p null = any
	 * @param o null = any
	 * @return true if a matching triple exists
	 */
	boolean contains(K s, L p, M o);

	/**
	 * @param c1 subject constraint
	 * @param c2 predicate constraint
	 * @param c3 object constraint
	 * @return all triples matching the three constraints
	 */
	Iterator<ITriple<K, L, M>> getTriples(Constraint<K> c1, Constraint<L> c2, Constraint<M> c3);

	/**
	 * @param s null = any
	 * @param p null = any
	 * @param o null = any
	 * @return all matching triples
	 */
	Iterator<ITriple<K, L, M>> getTriples(K s, L p, M o);

}
