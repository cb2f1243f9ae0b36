package de.dalsano.textsearch.text;

import de.dalsano.textsearch.fragment.FragmentIndex;
import de.dalsano.textsearch.fragment.FragmentQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xydra.index.impl.trie.SmallTrieStringMapSetIndex;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.query.Pair;

/**
 * A full-text index from texts to values: each text is split into fragments (runs of letters and
 * digits, lower cased), and each fragment is stored in a {@link FragmentIndex}.
 *
 * @param <V> type of the indexed values
 */
public class TextIndex<V extends Serializable> {

	private final FragmentIndex<V> fragmentIndex = new FragmentIndex<V>();

	/**
	 * @param text may be null
	 * @return the fragments of the text in order of appearance, lower cased; "Foo-Bar 2" gives
	 *         [foo, bar, 2]
	 */
	public static List<String> toFragments(final String text) {
		// A new list on each call; null text gives an empty list.
		List<String> fragments = new ArrayList<String>();
		if(text == null) {
			return fragments;
		}
		int start = -1;
		// The loop runs to i == length, so a fragment that reaches the end of the text is still
		// closed and added.
		for(int i = 0; i <= text.length(); i++) {
			// Each char is tested alone, so a code point outside the Basic Multilingual Plane is
			// split or ends a fragment.
			boolean inFragment = i < text.length() && Character.isLetterOrDigit(text.charAt(i));
			if(inFragment && start < 0) {
				start = i;
			} else if(!inFragment && start >= 0) {
				fragments.add(text.substring(start, i).toLowerCase());
				start = -1;
			}
		}
		return fragments;
	}

	public void clear() {
		this.fragmentIndex.clear();
	}

	public boolean isEmpty() {
		return this.fragmentIndex.isEmpty();
	}

	public int size() {
		return this.fragmentIndex.size();
	}

	public void dump() {
		this.fragmentIndex.dump();
	}

	public String toDebugString() {
		return this.fragmentIndex.toDebugString();
	}

	/**
	 * Removes the fragments of the old text that are not in the new text, then indexes all
	 * fragments of the new text.
	 *
	 * @param oldText may be null
	 * @param newText may be null
	 * @param value
	 */
	public void updateIndexText(final String oldText, final String newText, final V value) {
		// Duplicates are dropped and first-appearance order is kept, so each fragment is indexed
		// once.
		Set<String> newFragments = new LinkedHashSet<String>(toFragments(newText));
		for(String fragment : toFragments(oldText)) {
			if(!newFragments.contains(fragment)) {
				// Only fragments that leave the text are removed; fragments in both texts stay
				// indexed. A fragment repeated in the old text is de-indexed once per occurrence.
				this.fragmentIndex.deIndex(fragment, value);
			}
		}
		// Fragments already indexed from the old text are indexed again.
		for(String fragment : newFragments) {
			this.fragmentIndex.index(fragment, value);
		}
	}

	/**
	 * @param fragment stored as given, not split or lower cased
	 * @param value
	 */
	public void indexFragment(final String fragment, final V value) {
		this.fragmentIndex.index(fragment, value);
	}

	public void deIndexFragment(final String fragment, final V value) {
		this.fragmentIndex.deIndex(fragment, value);
	}

	/**
	 * @param text
	 * @param start
	 * @return the length of the longest indexed fragment at text[start..] and its values
	 */
	public Pair<Integer, Set<V>> getLongestMatch(final String text, final int start) {
		return this.fragmentIndex.getLongestMatch(text, start);
	}

	/**
	 * @param phrase split into fragments; values must have all of them
	 * @param filterOrNull
	 * @param prefixMatch if true, the fragments of the phrase also match longer indexed fragments
	 * @return a query, unlimited until {@link ITextQuery#setMaxResults(int)}
	 */
	public ITextQuery<V> createTextQuery(final String phrase, final IFilter<V> filterOrNull,
			final boolean prefixMatch) {
		return new TextQuery<V>(this.fragmentIndex, phrase, filterOrNull, prefixMatch);
	}

	/**
	 * @param fragment looked up as given
	 * @param prefixMatch
	 * @return a query for one fragment
	 */
	public FragmentQuery<V> createFragmentQuery(final String fragment, final boolean prefixMatch) {
		return FragmentQuery.create(this.fragmentIndex, fragment, prefixMatch);
	}

	/**
	 * @return the root of the trie, for persistence
	 */
	public SmallTrieStringMapSetIndex.Node<V> getInternalIndexState() {
		return this.fragmentIndex.getInternalIndexState().getRoot();
	}

	/**
	 * @param root a state from {@link #getInternalIndexState()}; replaces the whole content
	 */
	public void setInternalIndexState(final SmallTrieStringMapSetIndex.Node<V> root) {
		// The given root replaces everything indexed before.
		this.fragmentIndex.getInternalIndexState().setRoot(root);
	}

}
