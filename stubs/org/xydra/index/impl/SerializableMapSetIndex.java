/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.util.Iterator;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;
import org.xydra.index.ISerializableMapSetIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Wildcard;

/**
 * A {@link MapSetIndex} that is a {@link ISerializableMapSetIndex}; its entry sets and factory
 * are serialised with it.
 *
 * @param <K> key type
 * @param <E> entry type
 */
public class SerializableMapSetIndex<K, E> extends MapSetIndex<K, E> implements
		ISerializableMapSetIndex<K, E> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return an index with hash-based entry sets
	 */
	public static <K, E> SerializableMapSetIndex<K, E> createWithFastEntrySets() {
		return new SerializableMapSetIndex<K, E>(new FastEntrySetFactory<E>());
	}

	/**
	 * @return an index with small list-based entry sets
	 */
	public static <K, E> SerializableMapSetIndex<K, E> createWithSmallEntrySets() {
		return new SerializableMapSetIndex<K, E>(new SmallEntrySetFactory<E>());
	}

	public SerializableMapSetIndex(final Factory<IEntrySet<E>> entrySetFactory) {
		super(entrySetFactory);
	}

	/**
	 * @param entrySetFactory makes the set of each new key
	 * @param concurrent if true, the key map allows concurrent access
	 */
	public SerializableMapSetIndex(final Factory<IEntrySet<E>> entrySetFactory,
			final boolean concurrent) {
		super(entrySetFactory, concurrent);
	}

	/**
	 * @param key
	 * @return the entries of key, none if the key is unknown
	 */
	public Iterator<E> valueIterator(final K key) {
		final IEntrySet<E> set = lookup(key);
		return set == null ? Iterators.<E>none() : set.iterator();
	}

	/**
	 * @return the entries of all keys (an entry under several keys comes once per key)
	 */
	public Iterator<E> values() {
		return constraintIterator(new Wildcard<K>());
	}

}
