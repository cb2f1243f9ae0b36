/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A multimap from K to a set of E. The entry sets are made by the given factory; a key is removed
 * when its last entry is removed.
 *
 * @param <K> key type
 * @param <E> entry type
 */
public class MapSetIndex<K, E> implements IMapSetIndex<K, E>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(MapSetIndex.class);

	/**
	 * @return an index with hash-based entry sets
	 */
	public static <K, E> MapSetIndex<K, E> createWithFastEntrySets() {
		return new MapSetIndex<K, E>(new FastEntrySetFactory<E>());
	}

	/**
	 * @return an index with small list-based entry sets
	 */
	public static <K, E> MapSetIndex<K, E> createWithSmallEntrySets() {
		return new MapSetIndex<K, E>(new SmallEntrySetFactory<E>());
	}

	/**
	 * @return the keys matching c: one look-up for an exact constraint, else a key scan
	 */
	static <K> Iterator<K> matchingKeys(final Set<K> keys, final Constraint<K> c) {
		if(c.isStar()) {
			return keys.iterator();
		}
		if(c.isExact()) {
			final K key = c.getExpected();
			return keys.contains(key) ? Iterators.forOne(key) : Iterators.<K>none();
		}
		return Iterators.filter(keys.iterator(), new IFilter<K>() {
			@Override
			public boolean matches(final K key) {
				return c.matches(key);
			}
		});
	}

	/**
	 * @return the elements of set matching c: one contains-check for an exact constraint
	 */
	static <E> Iterator<E> matchingEntries(final IEntrySet<E> set, final Constraint<E> c) {
		if(c.isStar()) {
			return set.iterator();
		}
		if(c.isExact()) {
			return set.contains(c.getExpected()) ? Iterators.forOne(c.getExpected()) : Iterators
					.<E>none();
		}
		return Iterators.filter(set.iterator(), new IFilter<E>() {
			@Override
			public boolean matches(final E entry) {
				return c.matches(entry);
			}
		});
	}

	private final Factory<IEntrySet<E>> entrySetFactory;

	private final Map<K, IEntrySet<E>> map;

	public MapSetIndex(final Factory<IEntrySet<E>> entrySetFactory) {
		this(entrySetFactory, false);
	}

	/**
	 * @param entrySetFactory makes the set of each new key
	 * @param concurrent if true, the key map allows concurrent access
	 */
	public MapSetIndex(final Factory<IEntrySet<E>> entrySetFactory, final boolean concurrent) {
		this.entrySetFactory = entrySetFactory;
		this.map = concurrent ? new ConcurrentHashMap<K, IEntrySet<E>>()
				: new HashMap<K, IEntrySet<E>>();
	}

	@Override
	public void clear() {
		this.map.clear();
	}

	@Override
	public IMapSetDiff<K, E> computeDiff(final IMapSetIndex<K, E> otherFuture) {
		final MapSetIndex<K, E> added = new MapSetIndex<K, E>(this.entrySetFactory);
		final MapSetIndex<K, E> removed = new MapSetIndex<K, E>(this.entrySetFactory);
		Iterator<KeyEntryTuple<K, E>> it = otherFuture.tupleIterator(new Wildcard<K>(),
				new Wildcard<E>());
		while(it.hasNext()) {
			final KeyEntryTuple<K, E> t = it.next();
			if(!contains(t.getKey(), t.getEntry())) {
				added.index(t.getKey(), t.getEntry());
			}
		}
		it = tuples();
		while(it.hasNext()) {
			final KeyEntryTuple<K, E> t = it.next();
			if(!otherFuture.contains(t.getKey(), t.getEntry())) {
				removed.index(t.getKey(), t.getEntry());
			}
		}
		return new IMapSetDiff<K, E>() {
			@Override
			public IMapSetIndex<K, E> getAdded() {
				return added;
			}

			@Override
			public IMapSetIndex<K, E> getRemoved() {
				return removed;
			}
		};
	}

	@Override
	public Iterator<E> constraintIterator(final Constraint<K> c1) {
		return Iterators.cascade(matchingKeys(this.map.keySet(), c1), new ITransformer<K, Iterator<E>>() {
			@Override
			public Iterator<E> transform(final K key) {
				return MapSetIndex.this.map.get(key).iterator();
			}
		});
	}

	@Override
	public boolean contains(final Constraint<K> c1, final Constraint<E> entryConstraint) {
		return tupleIterator(c1, entryConstraint).hasNext();
	}

	@Override
	public boolean contains(final K key, final E entry) {
		if(key == null || entry == null) {
			return contains(UniformTripleIndex.toConstraint(key), UniformTripleIndex.toConstraint(entry));
		}
		final IEntrySet<E> set = this.map.get(key);
		return set != null && set.contains(entry);
	}

	@Override
	public boolean containsKey(final K key) {
		final IEntrySet<E> set = this.map.get(key);
		return set != null && !set.isEmpty();
	}

	@Override
	public boolean deIndex(final K key) {
		return this.map.remove(key) != null;
	}

	@Override
	public boolean deIndex(final K key, final E entry) {
		final IEntrySet<E> set = this.map.get(key);
		if(set == null) {
			return false;
		}
		final boolean removed = set.deIndex(entry);
		if(set.isEmpty()) {
			this.map.remove(key);
		}
		return removed;
	}

	/** Logs the content at info level. */
	public void dump() {
		log.info(toString());
	}

	/**
	 * @return the live (key, entry set) pairs; removing through their iterator removes keys
	 */
	public Set<Map.Entry<K, IEntrySet<E>>> getEntries() {
		return this.map.entrySet();
	}

	@Override
	public boolean index(final K key, final E entry) {
		IEntrySet<E> set = this.map.get(key);
		if(set == null) {
			set = this.entrySetFactory.createInstance();
			final IEntrySet<E> earlier = this.map.putIfAbsent(key, set);
			if(earlier != null) {
				set = earlier;
			}
		}
		return set.index(entry);
	}

	@Override
	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	@Override
	public Iterator<K> keyIterator() {
		return this.map.keySet().iterator();
	}

	/**
	 * @return the live key set
	 */
	public Set<K> keySet() {
		return this.map.keySet();
	}

	@Override
	public IEntrySet<E> lookup(final K key) {
		return this.map.get(key);
	}

	/**
	 * @return the number of keys
	 */
	public int size() {
		return this.map.size();
	}

	@Override
	public Iterator<KeyEntryTuple<K, E>> tupleIterator(final Constraint<K> c1,
			final Constraint<E> entryConstraint) {
		return Iterators.cascade(matchingKeys(this.map.keySet(), c1),
				new ITransformer<K, Iterator<KeyEntryTuple<K, E>>>() {
					@Override
					public Iterator<KeyEntryTuple<K, E>> transform(final K key) {
						return Iterators.transform(
								matchingEntries(MapSetIndex.this.map.get(key), entryConstraint),
								new ITransformer<E, KeyEntryTuple<K, E>>() {
									@Override
									public KeyEntryTuple<K, E> transform(final E entry) {
										return new KeyEntryTuple<K, E>(key, entry);
									}
								});
					}
				});
	}

	/**
	 * @return all (key, entry) pairs
	 */
	public Iterator<KeyEntryTuple<K, E>> tuples() {
		return tupleIterator(new Wildcard<K>(), new Wildcard<E>());
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof MapSetIndex)) {
			return false;
		}
		final Map<?, ? extends IEntrySet<?>> other = ((MapSetIndex<?, ?>)obj).map;
		if(other.size() != this.map.size()) {
			return false;
		}
		for(final Map.Entry<K, IEntrySet<E>> e : this.map.entrySet()) {
			final IEntrySet<?> set = other.get(e.getKey());
			if(set == null || !set.toSet().equals(e.getValue().toSet())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int h = 0;
		for(final Map.Entry<K, IEntrySet<E>> e : this.map.entrySet()) {
			h += (e.getKey() == null ? 0 : e.getKey().hashCode()) ^ e.getValue().toSet().hashCode();
		}
		return h;
	}

	@Override
	public String toString() {
		return toString("");
	}

	@Override
	public String toString(final String indent) {
		final StringBuilder b = new StringBuilder();
		for(final Map.Entry<K, IEntrySet<E>> e : this.map.entrySet()) {
			b.append(indent).append(e.getKey()).append(" -> ").append(e.getValue().toSet())
					.append("\n");
		}
		return b.toString();
	}

}
