/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl.trie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.ISerializableMapSetIndex;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Pair;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A character trie from String keys to sets of V.
 *
 * Key constraints: a star constraint matches all keys, an exact one the key
 * {@link Constraint#getExpected()}; any other constraint is read as a prefix constraint: only keys
 * starting with its expected value (all keys if that is null) are visited, and of those the ones
 * passing {@link Constraint#matches(Object)} are taken. Keys come in lexicographic order.
 *
 * The iterators of this class return null from next() when they are exhausted.
 *
 * @param <V> entry type
 */
public class SmallTrieStringMapSetIndex<V> implements ISerializableMapSetIndex<String, V> {

	/**
	 * A trie node: the sorted characters of its children, the children, and the entries of the key
	 * that ends here.
	 *
	 * @param <V> entry type
	 */
	public static class Node<V> implements Serializable {

		private static final long serialVersionUID = 1L;

		/** sorted; null if there are no children */
		private char[] chars;

		private Node<V>[] children;

		/** null if no key ends here */
		private IEntrySet<V> entries;

		Node<V> child(final char c) {
			if(this.chars == null) {
				return null;
			}
			final int i = Arrays.binarySearch(this.chars, c);
			return i < 0 ? null : this.children[i];
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		Node<V> getOrCreateChild(final char c) {
			final int n = this.chars == null ? 0 : this.chars.length;
			int i = n == 0 ? -1 : Arrays.binarySearch(this.chars, c);
			if(i >= 0) {
				return this.children[i];
			}
			i = -i - 1;
			final char[] newChars = new char[n + 1];
			final Node<V>[] newChildren = new Node[n + 1];
			for(int j = 0; j < n; j++) {
				newChars[j < i ? j : j + 1] = this.chars[j];
				newChildren[j < i ? j : j + 1] = this.children[j];
			}
			final Node<V> child = new Node<V>();
			newChars[i] = c;
			newChildren[i] = child;
			this.chars = newChars;
			this.children = newChildren;
			return child;
		}

		boolean hasEntries() {
			return this.entries != null && !this.entries.isEmpty();
		}

		boolean isUseless() {
			return this.chars == null && !hasEntries();
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		void removeChild(final char c) {
			final int i = Arrays.binarySearch(this.chars, c);
			final int n = this.chars.length - 1;
			if(n == 0) {
				this.chars = null;
				this.children = null;
				return;
			}
			final char[] newChars = new char[n];
			final Node<V>[] newChildren = new Node[n];
			for(int j = 0; j < n; j++) {
				newChars[j] = this.chars[j < i ? j : j + 1];
				newChildren[j] = this.children[j < i ? j : j + 1];
			}
			this.chars = newChars;
			this.children = newChildren;
		}
	}

	/**
	 * Look-ahead iterator: {@link #computeNext()} gives the next element or null at the end.
	 */
	private abstract static class NextIterator<T> implements ClosableIterator<T> {

		private T next;

		private boolean ready = false;

		protected abstract T computeNext();

		@Override
		public void close() {
		}

		@Override
		public boolean hasNext() {
			if(!this.ready) {
				this.next = computeNext();
				this.ready = true;
			}
			return this.next != null;
		}

		@Override
		public T next() {
			hasNext();
			this.ready = false;
			return this.next;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Walks the keys matching a constraint, giving (key, entry set) for each key with entries.
	 */
	private class SetWalker extends NextIterator<KeyEntryTuple<String, IEntrySet<V>>> {

		private final Constraint<String> c;

		private final boolean descend;

		private final ArrayList<Node<V>> nodes = new ArrayList<Node<V>>();

		private final ArrayList<String> keys = new ArrayList<String>();

		SetWalker(final Constraint<String> c) {
			this.c = c;
			this.descend = !c.isExact();
			final String start = c.isStar() || c.getExpected() == null ? "" : c.getExpected();
			final Node<V> node = find(start);
			if(node != null) {
				this.nodes.add(node);
				this.keys.add(start);
			}
		}

		@Override
		protected KeyEntryTuple<String, IEntrySet<V>> computeNext() {
			while(!this.nodes.isEmpty()) {
				final int last = this.nodes.size() - 1;
				final Node<V> node = this.nodes.remove(last);
				final String key = this.keys.remove(last);
				if(this.descend && node.chars != null) {
					for(int i = node.chars.length - 1; i >= 0; i--) {
						this.nodes.add(node.children[i]);
						this.keys.add(key + node.chars[i]);
					}
				}
				if(node.hasEntries() && (this.c.isStar() || this.c.matches(key))) {
					return new KeyEntryTuple<String, IEntrySet<V>>(key, node.entries);
				}
			}
			return null;
		}
	}

	/**
	 * Runs through the entries of the keys matching a constraint; {@link #map(String, Object)}
	 * turns each into a result or null to skip it.
	 */
	private abstract class EntryIterator<O> extends NextIterator<O> {

		private final SetWalker sets;

		private String key;

		private Iterator<V> it;

		EntryIterator(final Constraint<String> c) {
			this.sets = new SetWalker(c);
		}

		protected abstract O map(String key, V entry);

		@Override
		protected O computeNext() {
			while(true) {
				if(this.it != null && this.it.hasNext()) {
					final O o = map(this.key, this.it.next());
					if(o != null) {
						return o;
					}
				} else {
					final KeyEntryTuple<String, IEntrySet<V>> t = this.sets.next();
					if(t == null) {
						return null;
					}
					this.key = t.getKey();
					this.it = t.getEntry().iterator();
				}
			}
		}
	}

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(SmallTrieStringMapSetIndex.class);

	private final Factory<IEntrySet<V>> entrySetFactory;

	private Node<V> root = new Node<V>();

	/**
	 * @param entrySetFactory makes the entry set of each new key
	 */
	public SmallTrieStringMapSetIndex(final Factory<IEntrySet<V>> entrySetFactory) {
		this.entrySetFactory = entrySetFactory;
	}

	private Node<V> find(final String key) {
		Node<V> node = this.root;
		for(int i = 0; node != null && i < key.length(); i++) {
			node = node.child(key.charAt(i));
		}
		return node;
	}

	/**
	 * Removes one entry (or all if all is true) of key and prunes nodes left without use.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean remove(final String key, final V entry, final boolean all) {
		final int len = key.length();
		final Node<V>[] path = new Node[len + 1];
		path[0] = this.root;
		for(int i = 0; i < len; i++) {
			path[i + 1] = path[i].child(key.charAt(i));
			if(path[i + 1] == null) {
				return false;
			}
		}
		final Node<V> node = path[len];
		if(node.entries == null) {
			return false;
		}
		final boolean removed = all ? !node.entries.isEmpty() : node.entries.deIndex(entry);
		if(all || node.entries.isEmpty()) {
			node.entries = null;
		}
		for(int i = len; i > 0 && path[i].isUseless(); i--) {
			path[i - 1].removeChild(key.charAt(i - 1));
		}
		return removed;
	}

	@Override
	public void clear() {
		this.root = new Node<V>();
	}

	@Override
	public IMapSetDiff<String, V> computeDiff(final IMapSetIndex<String, V> otherFuture) {
		final MapSetIndex<String, V> added = new MapSetIndex<String, V>(this.entrySetFactory);
		final MapSetIndex<String, V> removed = new MapSetIndex<String, V>(this.entrySetFactory);
		Iterator<KeyEntryTuple<String, V>> it = otherFuture.tupleIterator(new Wildcard<String>(),
				new Wildcard<V>());
		while(it.hasNext()) {
			final KeyEntryTuple<String, V> t = it.next();
			if(!contains(t.getKey(), t.getEntry())) {
				added.index(t.getKey(), t.getEntry());
			}
		}
		it = tupleIterator(new Wildcard<String>(), new Wildcard<V>());
		while(it.hasNext()) {
			final KeyEntryTuple<String, V> t = it.next();
			if(!otherFuture.contains(t.getKey(), t.getEntry())) {
				removed.index(t.getKey(), t.getEntry());
			}
		}
		return new IMapSetDiff<String, V>() {
			@Override
			public IMapSetIndex<String, V> getAdded() {
				return added;
			}

			@Override
			public IMapSetIndex<String, V> getRemoved() {
				return removed;
			}
		};
	}

	@Override
	public ClosableIterator<V> constraintIterator(final Constraint<String> c1) {
		return new EntryIterator<V>(c1) {
			@Override
			protected V map(final String key, final V entry) {
				return entry;
			}
		};
	}

	@Override
	public boolean contains(final Constraint<String> c1, final Constraint<V> entryConstraint) {
		final ClosableIterator<KeyEntryTuple<String, V>> it = tupleIterator(c1, entryConstraint);
		final boolean result = it.hasNext();
		it.close();
		return result;
	}

	@Override
	public boolean contains(final String key, final V entry) {
		final Node<V> node = find(key);
		return node != null && node.entries != null && node.entries.contains(entry);
	}

	@Override
	public boolean containsKey(final String key) {
		final Node<V> node = find(key);
		return node != null && node.hasEntries();
	}

	@Override
	public boolean deIndex(final String key) {
		return remove(key, null, true);
	}

	@Override
	public boolean deIndex(final String key, final V entry) {
		return remove(key, entry, false);
	}

	/** Logs the content at info level. */
	public void dump() {
		log.info(toDebugString());
	}

	/**
	 * @param string the text
	 * @param startIndex where the match starts in string
	 * @return the length of the longest key that string has at startIndex, with the entries of
	 *         that key; (0, empty set) if there is none
	 */
	public Pair<Integer, Set<V>> getLongestMatch(final String string, final int startIndex) {
		Node<V> node = this.root;
		Node<V> best = node.hasEntries() ? node : null;
		int bestLength = 0;
		for(int i = startIndex; i < string.length(); i++) {
			node = node.child(string.charAt(i));
			if(node == null) {
				break;
			}
			if(node.hasEntries()) {
				best = node;
				bestLength = i - startIndex + 1;
			}
		}
		return new Pair<Integer, Set<V>>(bestLength, best == null ? Collections.<V>emptySet()
				: best.entries.toSet());
	}

	/**
	 * @return the root node, i.e. the whole content (for persistence)
	 */
	public Node<V> getRoot() {
		return this.root;
	}

	@Override
	public boolean index(final String key, final V entry) {
		Node<V> node = this.root;
		for(int i = 0; i < key.length(); i++) {
			node = node.getOrCreateChild(key.charAt(i));
		}
		if(node.entries == null) {
			node.entries = this.entrySetFactory.createInstance();
		}
		return node.entries.index(entry);
	}

	@Override
	public boolean isEmpty() {
		return !new SetWalker(new Wildcard<String>()).hasNext();
	}

	@Override
	public ClosableIterator<String> keyIterator() {
		final SetWalker sets = new SetWalker(new Wildcard<String>());
		return new NextIterator<String>() {
			@Override
			protected String computeNext() {
				final KeyEntryTuple<String, IEntrySet<V>> t = sets.next();
				return t == null ? null : t.getKey();
			}
		};
	}

	@Override
	public IEntrySet<V> lookup(final String key) {
		final Node<V> node = find(key);
		return node != null && node.hasEntries() ? node.entries : null;
	}

	/**
	 * @param root replaces the whole content
	 */
	public void setRoot(final Node<V> root) {
		this.root = root;
	}

	/**
	 * @return the number of keys
	 */
	public int size() {
		int n = 0;
		final SetWalker sets = new SetWalker(new Wildcard<String>());
		while(sets.hasNext()) {
			sets.next();
			n++;
		}
		return n;
	}

	/**
	 * @return one line "key -> entries" per key
	 */
	public String toDebugString() {
		return toString("");
	}

	@Override
	public String toString(final String indent) {
		final StringBuilder b = new StringBuilder();
		final SetWalker sets = new SetWalker(new Wildcard<String>());
		while(sets.hasNext()) {
			final KeyEntryTuple<String, IEntrySet<V>> t = sets.next();
			b.append(indent).append(t.getKey()).append(" -> ").append(t.getEntry().toSet())
					.append("\n");
		}
		return b.toString();
	}

	@Override
	public ClosableIterator<KeyEntryTuple<String, V>> tupleIterator(final Constraint<String> c1,
			final Constraint<V> entryConstraint) {
		return new EntryIterator<KeyEntryTuple<String, V>>(c1) {
			@Override
			protected KeyEntryTuple<String, V> map(final String key, final V entry) {
				return entryConstraint.isStar() || entryConstraint.matches(entry) ? new KeyEntryTuple<String, V>(
						key, entry) : null;
			}
		};
	}

	/**
	 * @param keyConstraint
	 * @return the entry set of each key matching keyConstraint
	 */
	public ClosableIterator<IEntrySet<V>> valueAsEntrySetIterator(
			final Constraint<String> keyConstraint) {
		final SetWalker sets = new SetWalker(keyConstraint);
		return new NextIterator<IEntrySet<V>>() {
			@Override
			protected IEntrySet<V> computeNext() {
				final KeyEntryTuple<String, IEntrySet<V>> t = sets.next();
				return t == null ? null : t.getEntry();
			}
		};
	}

	/**
	 * @param keyConstraint
	 * @param optionalValueFilter null = all entries
	 * @return the entries of the keys matching keyConstraint that pass the filter (an entry under
	 *         several keys comes once per key)
	 */
	public ClosableIterator<V> valueIterator(final Constraint<String> keyConstraint,
			final IFilter<V> optionalValueFilter) {
		return new EntryIterator<V>(keyConstraint) {
			@Override
			protected V map(final String key, final V entry) {
				return optionalValueFilter == null || optionalValueFilter.matches(entry) ? entry
						: null;
			}
		};
	}

}
