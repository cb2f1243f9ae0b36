/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.Wildcard;

/**
 * A map from (K,L,M) to a set of E. In look-ups a null key means any value.
 *
 * @param <K> first key type
 * @param <L> second key type
 * @param <M> third key type
 * @param <E> entry type
 */
public class TripleSetIndexImpl<K, L, M, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, MapMapSetIndex<L, M, E>> map = new HashMap<K, MapMapSetIndex<L, M, E>>();

	/**
	 * @param k
	 * @param l
	 * @param m
	 * @param entry
	 * @return true if the entry was there
	 */
	public boolean deIndex(final K k, final L l, final M m, final E entry) {
		final MapMapSetIndex<L, M, E> inner = this.map.get(k);
		if(inner == null) {
			return false;
		}
		final boolean removed = inner.deIndex(l, m, entry);
		if(inner.isEmpty()) {
			this.map.remove(k);
		}
		return removed;
	}

	/**
	 * @param k
	 * @param l
	 * @param m
	 * @param entry
	 * @return true if the entry was new
	 */
	public boolean index(final K k, final L l, final M m, final E entry) {
		MapMapSetIndex<L, M, E> inner = this.map.get(k);
		if(inner == null) {
			inner = MapMapSetIndex.createWithFastSets();
			this.map.put(k, inner);
		}
		return inner.index(l, m, entry);
	}

	/**
	 * @param k null = any
	 * @param l null = any
	 * @param m null = any
	 * @return the entries of all matching key triples
	 */
	public Iterator<E> lookup(final K k, final L l, final M m) {
		return Iterators.cascade(
				MapSetIndex.matchingKeys(this.map.keySet(), UniformTripleIndex.toConstraint(k)),
				new ITransformer<K, Iterator<E>>() {
					@Override
					public Iterator<E> transform(final K key1) {
						return Iterators.transform(
								TripleSetIndexImpl.this.map.get(key1).tupleIterator(
										UniformTripleIndex.toConstraint(l),
										UniformTripleIndex.toConstraint(m), new Wildcard<E>()),
								new ITransformer<KeyKeyEntryTuple<L, M, E>, E>() {
									@Override
									public E transform(final KeyKeyEntryTuple<L, M, E> t) {
										return t.getEntry();
									}
								});
					}
				});
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		for(final Map.Entry<K, MapMapSetIndex<L, M, E>> e : this.map.entrySet()) {
			final Iterator<KeyKeyEntryTuple<L, M, E>> it = e.getValue().tupleIterator(
					new Wildcard<L>(), new Wildcard<M>(), new Wildcard<E>());
			while(it.hasNext()) {
				final KeyKeyEntryTuple<L, M, E> t = it.next();
				b.append("(").append(e.getKey()).append(", ").append(t.s()).append(", ")
						.append(t.p()).append(") -> ").append(t.o()).append("\n");
			}
		}
		return b.toString();
	}

}
