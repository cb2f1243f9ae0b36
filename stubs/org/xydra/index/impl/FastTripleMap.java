/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.KeyKeyKeyEntryTuple;

/**
 * A map from (K,L,M) to one E. In queries a null key means any value.
 *
 * @param <K> first key type
 * @param <L> second key type
 * @param <M> third key type
 * @param <E> entry type
 */
public class FastTripleMap<K, L, M, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, MapMapIndex<L, M, E>> map = new HashMap<K, MapMapIndex<L, M, E>>();

	/**
	 * Removes the entry of (k,l,m).
	 *
	 * @param k
	 * @param l
	 * @param m
	 */
	public void deIndex(final K k, final L l, final M m) {
		final MapMapIndex<L, M, E> inner = this.map.get(k);
		if(inner != null) {
			inner.deIndex(l, m);
			if(inner.isEmpty()) {
				this.map.remove(k);
			}
		}
	}

	/**
	 * @param k
	 * @param l
	 * @param m
	 * @param entry replaces an earlier entry of (k,l,m)
	 */
	public void index(final K k, final L l, final M m, final E entry) {
		MapMapIndex<L, M, E> inner = this.map.get(k);
		if(inner == null) {
			inner = new MapMapIndex<L, M, E>();
			this.map.put(k, inner);
		}
		inner.index(l, m, entry);
	}

	/**
	 * @param k null = any
	 * @param l null = any
	 * @param m null = any
	 * @return the matching keys as triples
	 */
	public Iterator<KeyKeyEntryTuple<K, L, M>> keyKeyKeyIterator(final K k, final L l, final M m) {
		return Iterators.transform(tupleIterator(k, l, m),
				new ITransformer<KeyKeyKeyEntryTuple<K, L, M, E>, KeyKeyEntryTuple<K, L, M>>() {
					@Override
					public KeyKeyEntryTuple<K, L, M> transform(
							final KeyKeyKeyEntryTuple<K, L, M, E> t) {
						return new KeyKeyEntryTuple<K, L, M>(t.s(), t.p(), t.o());
					}
				});
	}

	/**
	 * @param k
	 * @param l
	 * @param m
	 * @return the entry of (k,l,m) or null
	 */
	public E lookup(final K k, final L l, final M m) {
		final MapMapIndex<L, M, E> inner = this.map.get(k);
		return inner == null ? null : inner.lookup(l, m);
	}

	/**
	 * @param k null = any
	 * @param l null = any
	 * @param m null = any
	 * @return the matching keys with their entries
	 */
	public Iterator<KeyKeyKeyEntryTuple<K, L, M, E>> tupleIterator(final K k, final L l, final M m) {
		return Iterators.cascade(
				MapSetIndex.matchingKeys(this.map.keySet(), UniformTripleIndex.toConstraint(k)),
				new ITransformer<K, Iterator<KeyKeyKeyEntryTuple<K, L, M, E>>>() {
					@Override
					public Iterator<KeyKeyKeyEntryTuple<K, L, M, E>> transform(final K key1) {
						return Iterators.transform(
								FastTripleMap.this.map.get(key1).tupleIterator(
										UniformTripleIndex.toConstraint(l),
										UniformTripleIndex.toConstraint(m)),
								new ITransformer<KeyKeyEntryTuple<L, M, E>, KeyKeyKeyEntryTuple<K, L, M, E>>() {
									@Override
									public KeyKeyKeyEntryTuple<K, L, M, E> transform(
											final KeyKeyEntryTuple<L, M, E> t) {
										return new KeyKeyKeyEntryTuple<K, L, M, E>(key1, t.s(), t
												.p(), t.o());
									}
								});
					}
				});
	}

}
