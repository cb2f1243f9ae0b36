package de.dalsano.kfacet.impl.wiki.autolink;

import de.dalsano.texthtml.text.AnnotatedString;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.texthtml.text.Unicodes;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.TextIndex;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xydra.base.XId;
import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * 
 * Fragmentize source. Query index for fragments. Intersect result for multiple
 * fragments. If something matched, report it to the given reporter.
 *
 */
public class AutoLinkSearchEngine<A, I extends Serializable> implements IAutoLinkSearchEngine<A, I> {

	static private final Logger log = LoggerFactory.getLogger(AutoLinkSearchEngine.class);

	private final IContentResolver<I> contentResolver;
	private final XId sourceItemId;
	private final TextIndex<I> textIndex;

	/**
	 * @param itemId
	 * @param contentResolver
	 * @param matches
	 * @param startInclusive
	 * @param endExclusive
	 * @return true if the content of the item equals the fragments
	 *         [startInclusive, endExclusive) of matches
	 */
	static <I> boolean isCompleteMatch(final I itemId,
			final IContentResolver<I> contentResolver,
			final List<FragmentWithPosition<I>> matches,
			final int startInclusive, final int endExclusive) {
		// matches complete label of item?
		final String content = contentResolver.getContentAsStringForTextIndexing(itemId);

		// items without content never match
		if(content==null) {
			return false;
		}

		// Checks the size of the range; a range of one fragment is compared directly.
		// Longer ranges are joined below.
		if (endExclusive - startInclusive == 1) {
			// upper case content is compared with the other flag than other content
			if(TextTool.isUpperCase(content))
				return TextTool.equals(content, matches.get(startInclusive).getFragment(), true);
			else
				return TextTool.equals(content, matches.get(startInclusive).getFragment(), false);
		} else {
			StringBuilder matchString = new StringBuilder();
			// Fragments are joined without their separators; separator characters are then ignored
			// on both sides, so "new york" can equal the label "New-York".
			for(int i=startInclusive;i<endExclusive;i++){
				String matchFragment =  matches.get(i).getFragment();
				matchString.append(matchFragment);
			}

			return TextTool.equalIgnoringTabooCharacters(content, matchString.toString(), Unicodes.unicodeSeparator_or_mixed, false);
		}
	}

	static public void splitToFragments(String baseString, int startInclusive,
			int endInclusive, IntegerRangeIndex.ISplitHandler fragmentHandler) {

		// Only logs, and only when tracing is on, since building the substring costs work.
		if (log.isTraceEnabled())
			log.trace("splitting '"
					+ baseString.substring(startInclusive, endInclusive + 1)
					+ "'");

		// split expects an exclusive end, while this method takes an inclusive one.
		IntegerRangeIndex.split(baseString, startInclusive, endInclusive + 1,
				Unicodes.unicodeSeparator_or_mixed, fragmentHandler);
	}

	/**
	 * @param s
	 * @param lowercased
	 * @return the fragments of s, lower cased if requested
	 */
	static public ArrayList<String> splitToFragmentsAsList(String s, boolean lowercased){
		CollectionSplitHandler<ArrayList<String>> ssh = new CollectionSplitHandler<ArrayList<String >>(new ArrayList<String>(), s, lowercased);
		// For an empty string this passes endInclusive -1, giving the range [0,0).
		splitToFragments(s, 0, s.length() - 1, ssh);
		return ssh.getCollection();
	}

	public AutoLinkSearchEngine(XId sourceItemId, TextIndex<I> textIndex, IContentResolver<I> contentResolver) {
		this.sourceItemId = sourceItemId;
		this.textIndex = textIndex;
		this.contentResolver = contentResolver;
	}

	@Override
	public void fragmentizeAndFindLinks(
			AnnotatedString<A> annotatedContentSource, int startInContentInclusive,
			int endInContentInclusive, IAutoLinkSearchEngine.IAutoLinkReporter<I> autoLinkReporter) {

		if (log.isTraceEnabled())
			log.trace("fragmentizeAndFindLinks in '"
					+ annotatedContentSource.getString().substring(
							startInContentInclusive, endInContentInclusive + 1)
					+ "'");

		AutoLinkMachine<I,A> autoLinkMachine = new AutoLinkMachine<I,A>(
				sourceItemId, annotatedContentSource, textIndex, contentResolver, autoLinkReporter);

		// note: the machine receives tokens from this split
		splitToFragments(annotatedContentSource.getString(),
				startInContentInclusive, endInContentInclusive, autoLinkMachine);
	}

}
