/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

import java.util.Iterator;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;

/**
 * Projects iterators of triples onto one component. GWT-translatable.
 */
public class TripleProjection {

	/** @return the subjects of the triples (with repetitions) */
	public static <K, L, M> Iterator<K> s(final Iterator<? extends ITriple<K, L, M>> it) {
		return Iterators.transform(it, new ITransformer<ITriple<K, L, M>, K>() {

			@Override
			public K transform(final ITriple<K, L, M> in) {
				return in.s();
			}
		});
	}

	/** @return the predicates of the triples (with repetitions) */
	public static <K, L, M> Iterator<L> p(final Iterator<? extends ITriple<K, L, M>> it) {
		return Iterators.transform(it, new ITransformer<ITriple<K, L, M>, L>() {

			@Override
			public L transform(final ITriple<K, L, M> in) {
				return in.p();
			}
		});
	}

	/** @return the objects of the triples (with repetitions) */
	public static <K, L, M> Iterator<M> o(final Iterator<? extends ITriple<K, L, M>> it) {
		return Iterators.transform(it, new ITransformer<ITriple<K, L, M>, M>() {

			@Override
			public M transform(final ITriple<K, L, M> in) {
				return in.o();
			}
		});
	}
}
