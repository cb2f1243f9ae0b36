package de.dalsano.textsearch.fragment;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.ISerializableMapSetIndex;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.SmallFastListBasedSet;
import org.xydra.index.impl.trie.SmallTrieStringMapSetIndex;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * An {@link IMapSetIndex} from fragments (strings) to entries.
 *
 *
 * @param <V> The entry type appearing at the leaves of the trie.
 */
public class FragmentIndex<V extends Serializable> implements ISerializableMapSetIndex<String, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * The internal search trie.
	 */
	private SmallTrieStringMapSetIndex<V> trie = new SmallTrieStringMapSetIndex<>(
			new FastEntrySetFactory<V>(true));

	@Override
	public void clear() {
		this.trie.clear();
	}

	@Override
	public IMapSetDiff<String, V> computeDiff(IMapSetIndex<String, V> otherFuture) {
		return this.trie.computeDiff(otherFuture);
	}

	@Override
	public ClosableIterator<V> constraintIterator(Constraint<String> keyConstraint) {

		// safety first
		assert keyConstraint != null;

		// Trace messages are built only when trace is enabled, so string concatenation is avoided
		// on the normal path.
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.constraintIterator"
					+ " with keyConstraint=" + keyConstraint);
		}
		return this.trie.constraintIterator(keyConstraint);
	}

	@Override
	public boolean contains(Constraint<String> keyConstraint, Constraint<V> entryConstraint) {
		boolean result = this.trie.contains(keyConstraint, entryConstraint);
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.contains keyConstraint=" + keyConstraint + "; entryConstraint="
					+ entryConstraint + " ? => " + result);
		}
		return result;
	}

	/**
	 * @param fragment
	 * @param thing
	 * @return test whether the given fragment is associated with the given
	 *         entry
	 */
	@Override
	public boolean contains(String fragment, V thing) {

		boolean result = this.trie.contains(fragment, thing);

		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.contains key=" + fragment + "; entry=" + thing + " ? => "
					+ result);
		}
		return result;
	}

	/**
	 * @param key
	 * @return test whether the given fragment is in the index, and associated
	 *         with a set of entries.
	 */
	@Override
	public boolean containsKey(String key) {
		boolean result = this.trie.containsKey(key);
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.containsKey='" + key + "' ? => " + result);
		}
		return result;
	}

	/**
	 * Remove all entries for given key.
	 *
	 * @param key -
	 * @return true if the fragment was removed
	 */
	@Override
	public boolean deIndex(String key) {
		return this.trie.deIndex(key);
	}

	/**
	 * Remove the given entry for the given fragment.
	 *
	 * @param key -
	 * @param entry -
	 * @return true if the entry was removed for this fragment
	 */
	@Override
	public boolean deIndex(String key, V entry) {
		return this.trie.deIndex(key, entry);
	}

	@Override
	public boolean index(String key, V entry) {
		return this.trie.index(key, entry);
	}

	@Override
	public boolean isEmpty() {
		return this.trie.isEmpty();
	}

	@Override
	public ClosableIterator<String> keyIterator() {
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.keyIterator");
		}
		return this.trie.keyIterator();
	}

	@Override
	public IEntrySet<V> lookup(String key) {
		IEntrySet<V> result = this.trie.lookup(key);
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.lookup '" + key + "' = " + result);
		}
		return result;
	}

	@Override
	public ClosableIterator<KeyEntryTuple<String, V>> tupleIterator(
			Constraint<String> keyConstraint, Constraint<V> entryConstraint) {
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.tupleIterator");
		}
		return this.trie.tupleIterator(keyConstraint, entryConstraint);
	}

	private static final Logger log = LoggerFactory.getLogger(FragmentIndex.class);

	/**
	 * @param fragmentQuery a query
	 * @return an iterator over the V values for that query
	 */
	public ClosableIterator<V> executeQuery(final FragmentQuery<V> fragmentQuery) {
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.query " + fragmentQuery);
		}

		// The query itself is the key constraint: its matches() picks keys equal to the fragment,
		// or starting with it in prefix mode. The value filter is passed along and may be null.
		ClosableIterator<V> it = this.trie.valueIterator(fragmentQuery,
				fragmentQuery.getOptionalValueFilter());

		// Integer.MAX_VALUE means unlimited, so the iterator is only wrapped when a real limit is
		// set. The limit counts values as the trie yields them, which can include the same value
		// under several keys.
		if(fragmentQuery.getMaxResults() < Integer.MAX_VALUE) {
			// produce at most maxResults entries
			return Iterators.limit(it, fragmentQuery.getMaxResults());
		}

		return it;
	}

	/**
	 * Appends the values of src to dst. The filter runs before the limit, so only matching values
	 * use up space. Space is measured against dst.size(), so repeated calls on one dst share one
	 * budget. For example, with maxResults 10 and 7 values already in dst, at most 3 more are
	 * added. If dst is already full, nothing is added.
	 */
	private static <V extends Serializable> void addAllWithFilterAndLimit(IEntrySet<V> src,
			FragmentQuery<V> fragmentQuery, Set<V> dst) {

		Iterator<V> it = src.iterator();
		if(fragmentQuery.isFiltered()) {
			it = Iterators.filter(it, fragmentQuery.getOptionalValueFilter());
		}

		if(fragmentQuery.isLimited()) {
			int spaceLeft = fragmentQuery.getMaxResults() - dst.size();
			while(it.hasNext() && spaceLeft > 0) {
				dst.add(it.next());
				spaceLeft--;
			}
		} else {
			Iterators.addAll(it, dst);
		}
	}

	/**
	 * With neither filter nor limit, src.toSet() is returned directly. Otherwise the values are
	 * copied into a new set sized for the worst case of src.size().
	 */
	private static <V extends Serializable> Set<V> toSetWithFilterAndLimit(IEntrySet<V> src,
			FragmentQuery<V> fragmentQuery) {
		if(!fragmentQuery.isFiltered() && !fragmentQuery.isLimited()) {
			return src.toSet();
		}
		Set<V> result = new SmallFastListBasedSet<V>(src.size());
		addAllWithFilterAndLimit(src, fragmentQuery, result);
		return result;
	}

	/**
	 * @param fragmentQuery a query
	 * @return the set of V values for that query
	 */
	public Set<V> executeQueryAsSet(final FragmentQuery<V> fragmentQuery) {
		ClosableIterator<IEntrySet<V>> entrySetIt = this.trie.valueAsEntrySetIterator(fragmentQuery);

		Set<V> result;

		// next() is called only when hasNext() is true, and a null result is taken to mean no key matched.
		IEntrySet<V> entrySet = entrySetIt.hasNext() ? entrySetIt.next() : null;
		if(entrySet == null) {
			// empty result iterator
			entrySetIt.close();

			// The shared immutable empty set, so callers cannot add to the result.
			result = Collections.emptySet();

		} else if(!entrySetIt.hasNext()) {
			// only 1 entry set returned, can be cheaper
			entrySetIt.close();

			// With a single entry set no union is needed, so the cheaper single-set path applies.
			result = toSetWithFilterAndLimit(entrySet, fragmentQuery);

		} else {
			// several entry sets returned, produce a set union

			result = new HashSet<V>();

			// merge sets with duplicate handling
			addAllWithFilterAndLimit(entrySet, fragmentQuery, result);
			while(entrySetIt.hasNext()) {
				entrySet = entrySetIt.next();
				addAllWithFilterAndLimit(entrySet, fragmentQuery, result);
			}
			// Every branch closes the iterator, and only after its last use.
			entrySetIt.close();
		}
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.query " + fragmentQuery + " => " + result);
		}
		return result;
	}

	/**
	 * @param fragmentQuery a {@link FragmentQuery}
	 * @return a {@link ClosableIterator} that iterates over {@link Set}
	 *         instances, one for each {@link IEntrySet} matching the provided
	 *         {@link Constraint}.
	 */
	public ClosableIterator<Set<V>> executeQueryAsSets(final FragmentQuery<V> fragmentQuery) {
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.executeQueryAsSets " + fragmentQuery);
		}
		ClosableIterator<IEntrySet<V>> entrySetIt = this.trie.valueAsEntrySetIterator(fragmentQuery);
		// Each entry set becomes one Set. A limit does not trim the individual sets; it only caps
		// how many sets are returned.
		ClosableIterator<Set<V>> setIt = Iterators.transform(entrySetIt,
				new ITransformer<IEntrySet<V>, Set<V>>() {
					@Override
					public Set<V> transform(IEntrySet<V> entrySet) {
						// The fast path returns entrySet.toSet() without copying. It is only taken
						// when there is nothing to filter and no limit.
						if(fragmentQuery.getOptionalValueFilter() == null
								&& !fragmentQuery.isLimited()) {
							return entrySet.toSet();
						}

						Iterator<V> it = entrySet.iterator();
						if(fragmentQuery.getOptionalValueFilter() != null) {
							it = Iterators.filter(it, fragmentQuery.getOptionalValueFilter());
						}
						// Sets left empty by the filter become null so the next filter can drop
						// them.
						if(!it.hasNext()) {
							return null;
						}
						Set<V> set = new HashSet<V>();
						Iterators.addAll(it, set);
						return set;
					}
				});

		// Dropping the null sets here keeps the limit below from counting entry sets that had no
		// matching values.
		setIt = Iterators.filter(setIt, new IFilter<Set<V>>() {

			@Override
			public boolean matches(Set<V> entry) {
				return entry != null;
			}

		});
		if(fragmentQuery.isLimited()) {
			setIt = Iterators.limit(setIt, fragmentQuery.getMaxResults());
		}
		return setIt;
	}

	/**
	 * The query is unlimited and unfiltered until its setters are used.
	 */
	FragmentQuery<V> createQuery(final String fragment, boolean prefixMatch) {
		return FragmentQuery.create(this, fragment, prefixMatch);
	}

	public void dump() {
		this.trie.dump();
	}

	/**
	 * @param string the whole string to consider
	 * @param startIndex the character position to start at
	 * @return a {@link Pair} from the longest match found
	 */
	public Pair<Integer, Set<V>> getLongestMatch(String string, int startIndex) {
		Pair<Integer, Set<V>> result = this.trie.getLongestMatch(string, startIndex);
		if(log.isTraceEnabled()) {
			log.trace("FragmentIndex.longestMatch for '" + string + "' start:" + startIndex + " ="
					+ result);
		}
		return result;
	}

	public String toDebugString() {
		return this.trie.toDebugString();
	}

	@Override
	public String toString(String indent) {
		// TODO respect indent properly
		return indent + this.trie.toDebugString();
	}

	/**
	 * for persistence implementations we need the ability to assign the native
	 * internal index state.
	 *
	 * @param trie -
	 */
	public void setInternalIndexState(SmallTrieStringMapSetIndex<V> trie) {
		// This replaces the whole trie, and all earlier contents are discarded. Iterators already
		// obtained from the old trie still refer to it.
		this.trie = trie;
	}

	public SmallTrieStringMapSetIndex<V> getInternalIndexState() {
		return this.trie;
	}

	public int size() {
		return this.trie.size();
	}
}
