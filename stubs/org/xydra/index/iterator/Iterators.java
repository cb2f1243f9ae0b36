/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.iterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Static helpers for {@link Iterator}s. The lazy ones (transform, filter, distinct, cascade, limit,
 * concat) return {@link ClosableIterator}s whose close() closes the closable iterators they read
 * from. GWT-translatable.
 */
public class Iterators {

	/** Closes the iterator if it is a {@link ClosableIterator}. */
	static void close(final Iterator<?> it) {
		if (it instanceof ClosableIterator) {
			((ClosableIterator<?>) it).close();
		}
	}

	/**
	 * Adds all remaining elements of the iterator to the collection.
	 *
	 * @return the given collection
	 */
	public static <E, C extends Collection<? super E>> C addAll(final Iterator<? extends E> it,
			final C collection) {
		while (it.hasNext()) {
			collection.add(it.next());
		}
		return collection;
	}

	/** Adds the next (at most) n elements of the iterator to the collection. */
	public static <E> void addFirstN(final Iterator<? extends E> it,
			final Collection<? super E> collection, final int n) {
		for (int i = 0; i < n && it.hasNext(); i++) {
			collection.add(it.next());
		}
	}

	/**
	 * Flat map: yields the elements of the iterators that the transformer makes from each base
	 * element, one after the other.
	 */
	public static <I, O> ClosableIterator<O> cascade(final Iterator<? extends I> base,
			final ITransformer<? super I, ? extends Iterator<? extends O>> transformer) {
		return new ClosableIterator<O>() {

			private Iterator<? extends O> current = null;

			@Override
			public boolean hasNext() {
				while (this.current == null || !this.current.hasNext()) {
					if (this.current != null) {
						Iterators.close(this.current);
						this.current = null;
					}
					if (!base.hasNext()) {
						return false;
					}
					this.current = transformer.transform(base.next());
				}
				return true;
			}

			@Override
			public O next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return this.current.next();
			}

			@Override
			public void close() {
				if (this.current != null) {
					Iterators.close(this.current);
				}
				Iterators.close(base);
			}
		};
	}

	/** @return the elements of a, then those of b */
	public static <E> ClosableIterator<E> concat(final Iterator<? extends E> a,
			final Iterator<? extends E> b) {
		return new ClosableIterator<E>() {

			@Override
			public boolean hasNext() {
				return a.hasNext() || b.hasNext();
			}

			@Override
			public E next() {
				return a.hasNext() ? a.next() : b.next();
			}

			@Override
			public void close() {
				Iterators.close(a);
				Iterators.close(b);
			}
		};
	}

	/** Consumes the iterator. @return the number of its elements */
	public static int count(final Iterator<?> it) {
		return count(it, Integer.MAX_VALUE);
	}

	/** Consumes at most max elements. @return the number of elements, at most max */
	public static int count(final Iterator<?> it, final int max) {
		int n = 0;
		while (n < max && it.hasNext()) {
			it.next();
			n++;
		}
		return n;
	}

	/** @return the elements of the iterator, each only at its first occurrence */
	public static <E> ClosableIterator<E> distinct(final Iterator<? extends E> it) {
		return new AbstractFilteringIterator<E>(it) {

			private final Set<E> seen = new HashSet<E>();

			@Override
			protected boolean matchesFilter(final E entry) {
				return this.seen.add(entry);
			}
		};
	}

	/** @return the elements of the iterator that match the filter */
	public static <E> ClosableIterator<E> filter(final Iterator<? extends E> it,
			final IFilter<? super E> filter) {
		return new AbstractFilteringIterator<E>(it) {

			@Override
			protected boolean matchesFilter(final E entry) {
				return filter.matches(entry);
			}
		};
	}

	/** @return an iterator over the single element, none if it is null */
	public static <E> Iterator<E> forOne(final E element) {
		return new Iterator<E>() {

			private boolean done = element == null;

			@Override
			public boolean hasNext() {
				return !this.done;
			}

			@Override
			public E next() {
				if (this.done) {
					throw new NoSuchElementException();
				}
				this.done = true;
				return element;
			}
		};
	}

	/** @return an {@link Iterable} (for for-each loops) that hands out the given iterator, usable once */
	public static <E> Iterable<E> from(final Iterator<E> it) {
		return new Iterable<E>() {

			@Override
			public Iterator<E> iterator() {
				return it;
			}
		};
	}

	/** @return at most the first n elements of the iterator */
	public static <E> ClosableIterator<E> limit(final Iterator<? extends E> it, final int n) {
		return new ClosableIterator<E>() {

			private int returned = 0;

			@Override
			public boolean hasNext() {
				return this.returned < n && it.hasNext();
			}

			@Override
			public E next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				this.returned++;
				return it.next();
			}

			@Override
			public void close() {
				Iterators.close(it);
			}
		};
	}

	/** @return the iterator limited to n elements, or the iterator itself if n is negative (no limit) */
	public static <E> Iterator<E> maybeLimit(final Iterator<E> it, final int n) {
		return n < 0 ? it : limit(it, n);
	}

	/** @return the empty iterator */
	public static <E> ClosableIterator<E> none() {
		return NoneIterator.create();
	}

	/** @return the elements of a and b, each once */
	public static <E> ClosableIterator<E> setUnion(final Iterator<? extends E> a,
			final Iterator<? extends E> b) {
		return distinct(Iterators.<E> concat(a, b));
	}

	public static <E> ArrayList<E> toArrayList(final Iterator<? extends E> it) {
		return addAll(it, new ArrayList<E>());
	}

	public static <E> List<E> toList(final Iterator<? extends E> it) {
		return toArrayList(it);
	}

	public static <E> Set<E> toSet(final Iterator<? extends E> it) {
		return addAll(it, new HashSet<E>());
	}

	/** @return the elements separated by ", ", e.g. "a, b, c" */
	public static String toText(final Collection<?> collection) {
		final StringBuilder b = new StringBuilder();
		boolean first = true;
		for (final Object o : collection) {
			if (!first) {
				b.append(", ");
			}
			b.append(o);
			first = false;
		}
		return b.toString();
	}

	/** @return the iterator, seen as an iterator of a super type */
	@SuppressWarnings("unchecked")
	public static <E> Iterator<E> typeCast(final Iterator<? extends E> it) {
		return (Iterator<E>) it;
	}

	/** @return the results of the transformer for each element */
	public static <I, O> ClosableIterator<O> transform(final Iterator<? extends I> it,
			final ITransformer<? super I, ? extends O> transformer) {
		return new TransformingIterator<I, O>(it, transformer);
	}
}
