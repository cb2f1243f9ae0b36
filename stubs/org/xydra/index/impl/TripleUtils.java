/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import org.xydra.index.ITripleSource;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;

/**
 * Helpers to match triples and project them to one position.
 */
public class TripleUtils {

	/**
	 * @param source
	 * @param s null = any
	 * @param p null = any
	 * @param o null = any
	 * @return the objects of the matching triples, one per triple
	 */
	public static <K, L, M> ClosableIterator<M> getMatchingAndProject_O(
			final ITripleSource<K, L, M> source, final K s, final L p, final M o) {
		return Iterators.transform(source.getTriples(s, p, o), TripleUtils.<K, L, M>transformer_o());
	}

	/**
	 * @param source
	 * @param s null = any
	 * @param p null = any
	 * @param o null = any
	 * @return the predicates of the matching triples, one per triple
	 */
	public static <K, L, M> ClosableIterator<L> getMatchingAndProject_P(
			final ITripleSource<K, L, M> source, final K s, final L p, final M o) {
		return Iterators.transform(source.getTriples(s, p, o), TripleUtils.<K, L, M>transformer_p());
	}

	/**
	 * @param source
	 * @param s null = any
	 * @param p null = any
	 * @param o null = any
	 * @return the subjects of the matching triples, one per triple
	 */
	public static <K, L, M> ClosableIterator<K> getMatchingAndProject_S(
			final ITripleSource<K, L, M> source, final K s, final L p, final M o) {
		return Iterators.transform(source.getTriples(s, p, o), TripleUtils.<K, L, M>transformer_s());
	}

	/**
	 * @param end subject or object of the triple
	 * @param triple
	 * @return the object if end is the subject, else the subject
	 */
	public static <T> T getOtherEnd(final T end, final ITriple<T, ?, T> triple) {
		return end.equals(triple.s()) ? triple.o() : triple.s();
	}

	/**
	 * @return a transformer from triple to its object
	 */
	public static <K, L, M> ITransformer<ITriple<K, L, M>, M> transformer_o() {
		return new ITransformer<ITriple<K, L, M>, M>() {
			@Override
			public M transform(final ITriple<K, L, M> t) {
				return t.o();
			}
		};
	}

	/**
	 * @return a transformer from triple to its predicate
	 */
	public static <K, L, M> ITransformer<ITriple<K, L, M>, L> transformer_p() {
		return new ITransformer<ITriple<K, L, M>, L>() {
			@Override
			public L transform(final ITriple<K, L, M> t) {
				return t.p();
			}
		};
	}

	/**
	 * @return a transformer from triple to its subject
	 */
	public static <K, L, M> ITransformer<ITriple<K, L, M>, K> transformer_s() {
		return new ITransformer<ITriple<K, L, M>, K>() {
			@Override
			public K transform(final ITriple<K, L, M> t) {
				return t.s();
			}
		};
	}

}
