package de.dalsano.kfacet.impl.wiki.autolink;

import de.dalsano.texthtml.text.AnnotatedString;
import de.dalsano.textsearch.query.IQuery;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.TextIndex;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.index.CollectionUtils;
import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * 
 * Gets {@link FragmentWithPosition} and tries to match 1-to-n fragments onto an
 * item. The part that searches for patterns like word-sequence = item label is
 * {@link AutoLinkSearchEngine#isCompleteMatch(Object, IContentResolver, List, int, int)
 * }
 * 
 * @param <I>
 *            type of the item ids
 * @param <A>
 *            type of the annotations of the content
 */
public class AutoLinkMachine<I extends Serializable, A> implements
		IntegerRangeIndex.ISplitHandler {

	/**
	 * Mutable state of the running auto linking process
	 * 
	 * 
	 */
	class State {
		/** Search result-ids shared by all the matchers on the stack */
		private Set<I> sharedResults = new HashSet<I>();

		/**
		 * keep track of how many content fragments have been found to
		 * potentially belong to a match (i.e. search results are not empty but
		 * could be narrowed down).
		 */
		private final List<FragmentWithPosition<I>> stack = new ArrayList<FragmentWithPosition<I>>();
	}

	private static final Logger log = LoggerFactory.getLogger(AutoLinkMachine.class);

	/**
	 * @param sourceItemId
	 * @param sharedResults
	 * @param contentResolver
	 * @param stack
	 * @param startInclusive
	 * @param endExclusive
	 * @return null if no matcher of the stack is a complete match or more than
	 *         1 hit is a complete match (something is ambiguous) or a complete
	 *         match is the 'sourceItemId' (recursive link).
	 */
	private static <I> I getSingleUniqueItemId(XId sourceItemId, Set<I> sharedResults,
			IContentResolver<I> contentResolver, final List<FragmentWithPosition<I>> stack,
			int startInclusive, int endExclusive) {

		// An empty intersection can never yield a link, so skip resolving item contents entirely.
		if (sharedResults.isEmpty()) {
			if (log.isTraceEnabled())
				log.trace("....-  No shared results, no match");
			return null;
		}

		// does any item match?
		I targetId = null;
		for (I targetIdCandidate : sharedResults) {

			// Every candidate is checked against its full content, not just membership in the
			// index hits, because the hits only say each word occurs somewhere in the item.
			if (AutoLinkSearchEngine.isCompleteMatch(targetIdCandidate, contentResolver,
					stack, startInclusive, endExclusive)) {

				// A self-match aborts the whole span at once, even if another candidate also
				// matched completely.
				if (targetIdCandidate.equals(sourceItemId)) {
					// don't link, that would be recursive
					return null;
				}

				// A second complete match makes the span ambiguous; the result is null rather than
				// either candidate, and the loop stops early.
				if (targetId != null) {
					// ambiguous -- there should only be 1
					log.warn("Ambiguos link target for " + stack(stack, startInclusive, endExclusive)
							+ " == " + targetId + " and " + targetIdCandidate
							+ " => creating no link");
					targetId = null;
					break;
				} else {
					targetId = targetIdCandidate;
				}
			}
		}

		if (log.isTraceEnabled()) {
			boolean uniqueMatch = targetId != null;
			if (uniqueMatch)
				log.trace("....+  Unique ID '" + targetId + "' from "
						+ sharedResults.size() + " results");
			else
				log.trace("....-  No unique ID from " + sharedResults.size() + " results");
		}

		return targetId;
	}

	private static <I> String stack(List<FragmentWithPosition<I>> stack, int startInclusive,
			int endExclusive) {
		StringBuilder b = new StringBuilder();
		for (int i = startInclusive; i < endExclusive; i++) {
			b.append("<" + stack.get(i).getFragmentLowercased() + ">");
		}
		// Marks an empty range in log output so a blank line is not mistaken for a missing
		// message.
		if (b.length() == 0) {
			b.append("Empty");
		}
		return "\n" + b.toString();
	}

	private final AnnotatedString<A> annotatedContent;
	private final IAutoLinkSearchEngine.IAutoLinkReporter<I> autoLinkReporter;
	private final IContentResolver<I> contentResolver;

	private State state;
	private final TextIndex<I> textIndex;
	private final XId sourceItemId;

	public AutoLinkMachine(XId sourceItemId, AnnotatedString<A> annotatedContent,
			TextIndex<I> textIndex, IContentResolver<I> contentResolver,
			IAutoLinkSearchEngine.IAutoLinkReporter<I> autoLinkReporter) {
		this.sourceItemId = sourceItemId;
		this.annotatedContent = annotatedContent;
		this.textIndex = textIndex;
		this.contentResolver = contentResolver;
		this.autoLinkReporter = autoLinkReporter;
		this.state = new State();
	}

	/**
	 * Check a new fragment against the existing state.
	 * 
	 * Perform reduction or correct it by firing into itself (see
	 * {@link #refire(int, int)}
	 * 
	 * @param fragment
	 */
	private void addAndCheck(FragmentWithPosition<I> fragment) {
		if (log.isTraceEnabled()) {
			IQuery<I> debugQuery = this.textIndex.createFragmentQuery(
					fragment.getFragmentLowercased(), false);
			Set<I> res = debugQuery.executeToSet();
			log.trace("TOKEN  " + fragment + " results=> " + res + "  stack="
					+ stack(this.state.stack, 0, this.state.stack.size()));

		}

		/*
		 * search for the fragment
		 */
		if (fragment.searchResults == null) {
			// Results are computed once per fragment and reused when the fragment is re-fed by
			// refire, so repeated branching does not re-query the index.
			fragment.searchResults = querySearchResults(fragment);
		}

		// now depending on the state of the 'sharedResults' decide
		// (1) if we should start a new autolink-section
		// (2) if we should expand the existing
		// (3) finish the current autolink-section
		if (this.state.sharedResults.isEmpty()) {
			// Invariant: sharedResults and stack are empty or non-empty together;
			// maybeStartNewAutolink and the expand branch keep them in step.
			assert this.state.stack.isEmpty();
			// no existing results to check against
			if (log.isTraceEnabled()) {
				log.trace("       " + fragment
						+ " NO-EXPAND (No shared results, cannot expand linked section)");
			}
			// start and organize new search
			maybeStartNewAutolink(fragment);
		} else {
			assert !this.state.stack.isEmpty();
			// intersect with shared results
			Set<I> intersectResults = CollectionUtils.intersect(fragment.searchResults,
					this.state.sharedResults);

			if (intersectResults.isEmpty()) {
				// The new fragment shares no item with the current span, so the span ends here;
				// the fragment itself may still open a new one.
				finishOrAbandon();
				// also maybe start a new autolink with this fragment
				maybeStartNewAutolink(fragment);
			} else {
				// while it's still worthwhile, grow the autolink
				this.state.sharedResults = intersectResults;
				this.state.stack.add(fragment);
				if (log.isTraceEnabled()) {
					log.trace("+++++  " + fragment + "  EXPAND Expand autolink, stack="
							+ stack(this.state.stack, 0, this.state.stack.size()));
				}
			}
		}
	}

	private void finishOrAbandon() {
		// STEP 1. find maximal autolink
		// -----------------------------
		if (this.state.stack.isEmpty()) {
			if (log.isTraceEnabled()) {
				log.trace("\\\\\\\\\\ EMPTY stack, end of recursion");
			}
			return;
		}

		I uniqueItemId = null;
		// Tries the longest prefix of the stack first and shrinks it until one prefix maps to
		// exactly one item.
		int endExclusive = this.state.stack.size();
		if (endExclusive > 0) {
			// for every i make a set of possible hits
			@SuppressWarnings("unchecked")
			Set<I>[] searchResults = new Set[endExclusive];
			searchResults[0] = this.state.stack.get(0).searchResults;
			for (int i = 1; i < endExclusive; i++) {
				@SuppressWarnings("unused")
				FragmentWithPosition<I> matcher_i = this.state.stack.get(i);
				// searchResults[i] holds the items containing every fragment 0..i; e.g. hits
				// {a,b},{b,c},{b} give {a,b},{b},{b}.
				searchResults[i] = CollectionUtils.intersect(searchResults[i - 1],
						this.state.stack.get(i).searchResults);
			}

			// now decrease from i until we find a match
			for (; uniqueItemId == null && endExclusive > 0; endExclusive--) {

				if (log.isTraceEnabled()) {
					log.trace("UniqueID for " + stack(this.state.stack, 0, endExclusive));
				}

				Set<I> set_0_to_i = searchResults[endExclusive - 1];
				uniqueItemId = getSingleUniqueItemId(this.sourceItemId, set_0_to_i,
						this.contentResolver, this.state.stack, 0, endExclusive);
			}
			// The for loop decrements once more after a successful match, so this restores the
			// length of the matched prefix; without a match it ends at 1, which is unused.
			endExclusive++; // the decrease is one too much
		}

		// STEP 2. report the found link
		// -----------------------------

		if (uniqueItemId == null) {
			// no link found: re-feed all fragments except the first one
			refire(1, this.state.stack.size());
		} else {
			int linkStartInclusive = this.state.stack.get(0).getStartInclusive();
			int linkEndExlusive = this.state.stack.get(endExclusive - 1).getEndExclusive();
			if (log.isTraceEnabled()) {
				log.trace("!!!!!  Found autolink match at span  (" + linkStartInclusive + ","
						+ linkEndExlusive + ") to ID '" + uniqueItemId + "'");
			}

			// The reporter receives an inclusive end, hence the minus one.
			this.autoLinkReporter
					.onMatch(linkStartInclusive, linkEndExlusive - 1, uniqueItemId);

			// and refire from where we stopped
			refire(endExclusive, this.state.stack.size());

			// and recursively
			finishOrAbandon();
		}
	}

	private void maybeStartNewAutolink(FragmentWithPosition<I> fragment) {
		if (fragment.searchResults.size() > 0) {

			// preserve item IDs for matching
			this.state.sharedResults.addAll(fragment.searchResults);
			this.state.stack.add(fragment);
			if (log.isTraceEnabled()) {
				log.trace("!NEW!  " + fragment
						+ "  Start a new autolink-section stack="
						+ stack(this.state.stack, 0, this.state.stack.size()));
			}
		} else {
			if (log.isTraceEnabled()) {
				log.trace("       " + fragment + "  Don't start a autolink-section");
			}
		}
	}

	@Override
	public void onDone() {
		// end any autolink still on stack
		finishOrAbandon();
	}

	@Override
	public void onSeparator(int startInclusive, int endExclusive) {
		// nothing, keep running
	}

	@Override
	public void onToken(int startInclusive, int endExclusive) {
		String fragment = this.annotatedContent.getString().substring(startInclusive,
				endExclusive);
		FragmentWithPosition<I> fragmentWithPosition = new FragmentWithPosition<I>(
				fragment, startInclusive, endExclusive);
		addAndCheck(fragmentWithPosition);
	}

	/**
	 * @param fragment
	 * @return ids of all items whose text matches the lower cased fragment
	 */
	private Set<I> querySearchResults(FragmentWithPosition<I> fragment) {
		IQuery<I> query = this.textIndex.createTextQuery(fragment.getFragmentLowercased(),
				null, false);
		return Iterators.toSet(query.execute());
	}

	/**
	 * Replace the state with a new empty one and re-feed the fragments
	 * [startInclusive, endExclusive) of the old stack into it.
	 * 
	 * Note: the oldState stays untouched and the newState is newly empty
	 * 
	 * @param startInclusive
	 * @param endExclusive
	 */
	private void refire(int startInclusive, int endExclusive) {
		State oldState = this.state;
		this.state = new State();

		// refire is only called from finishOrAbandon after its empty-stack check, so the old stack
		// holds at least one fragment.
		assert oldState.stack.size() >= 1;

		if (startInclusive < endExclusive) {
			if (log.isTraceEnabled()) {
				log.trace("/////  Branch from " + stack(oldState.stack, startInclusive, endExclusive));
			}

			// re-feed the old fragments in the range
			for (int i = startInclusive; i < endExclusive; i++) {
				FragmentWithPosition<I> oldFragment = oldState.stack.get(i);
				log.trace("BRANCH  " + oldFragment);
				// Re-feeding may itself call finishOrAbandon and refire again, each replacing
				// this.state; oldState is kept locally so the loop still reads the original stack.
				addAndCheck(oldFragment);
			}

			if (log.isTraceEnabled()) {
				log.trace("\\\\\\\\\\  End branch from " + stack(oldState.stack, startInclusive, endExclusive));
			}
		}
	}

}
