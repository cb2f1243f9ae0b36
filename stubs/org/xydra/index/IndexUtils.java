/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;

/**
 * Set differences and index queries.
 */
public class IndexUtils {

	/** The difference from one set to another. */
	public static interface ISetDiff<E> {

		/** @return the elements only in the second set */
		Set<E> getAdded();

		/** @return the elements only in the first set */
		Set<E> getRemoved();
	}

	/**
	 * @return the elements added and removed on the way from 'before' to 'after', as new sets
	 */
	public static <E> ISetDiff<E> diff(final Set<E> before, final Set<E> after) {
		final Set<E> added = new HashSet<E>(after);
		added.removeAll(before);
		final Set<E> removed = new HashSet<E>(before);
		removed.removeAll(after);
		return new ISetDiff<E>() {

			@Override
			public Set<E> getAdded() {
				return added;
			}

			@Override
			public Set<E> getRemoved() {
				return removed;
			}
		};
	}

	/**
	 * @return the keys (each once) that have at least one entry matching the entry constraint
	 */
	public static <K, E> Iterator<K> keyIterator(final ISerializableMapSetIndex<K, E> index,
			final Constraint<E> entryConstraint) {
		return Iterators.distinct(Iterators.transform(index.tupleIterator(new Wildcard<K>(), entryConstraint),
				new ITransformer<KeyEntryTuple<K, E>, K>() {

					@Override
					public K transform(final KeyEntryTuple<K, E> in) {
						return in.getKey();
					}
				}));
	}
}
