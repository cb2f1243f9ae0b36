package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.texthtml.text.AnnotatedString;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xydra.base.XId;
import org.xydra.index.impl.IntegerRangeIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Utility to find autolinks via an {@link IAutoLinkSearchEngine}
 * 
 */
public class Autolinker {

	private static final Logger log = LoggerFactory.getLogger(Autolinker.class);

	/**
	 * Scan a portion of content for possible autolink items
	 * 
	 * @return the list of found autolinks, empty list if none were found.
	 */
	public static List<AnnotatedString.AnnotatedSpan<LinkInfo>> findAutolinkMatches(
			final AnnotatedString<LinkInfo> annotatedContentSource,
			final IntegerRangeIndex.Span region, IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {

		// Checked only when assertions are enabled. Otherwise a null engine fails later with a
		// NullPointerException.
		assert autolinkSearchEngine != null;

		final List<AnnotatedString.AnnotatedSpan<LinkInfo>> results = new ArrayList<AnnotatedString.AnnotatedSpan<LinkInfo>>();
		// Collects matches without annotating, so the content is unchanged while spans are
		// searched. Offsets are stored exactly as the engine reports them, as inclusive positions.
		IAutoLinkSearchEngine.IAutoLinkReporter<XId> linkReporter = new IAutoLinkSearchEngine.IAutoLinkReporter<XId>() {

			@Override
			public void onMatch(int startInclusive, int endInclusive, XId itemId) {
				LinkInfo linkInfo = new LinkInfo(LinkType.AutoWikiLink, itemId);
				AnnotatedString.AnnotatedSpan<LinkInfo> an = new AnnotatedString.AnnotatedSpan<LinkInfo>(startInclusive, endInclusive, linkInfo);
				results.add(an);
			}
			
		};

		// iterate over consecutive spans within the region
		Iterator<IntegerRangeIndex.Span> spanIt;
		spanIt = annotatedContentSource.spanIterator(region
				.getStartInclusive(), region.getEndInclusive());

		// All sub-spans of the region are taken up front, before any search runs.
		final ArrayList<IntegerRangeIndex.Span> spanList = Iterators.toArrayList(spanIt);

		for (IntegerRangeIndex.Span span : spanList) {

			if (log.isTraceEnabled()) {
				String content = annotatedContentSource.getString();
				// The span end is inclusive, hence the +1 for substring.
				String spanStr = content.substring(span.getStartInclusive(),
						span.getEndInclusive() + 1);
				log.trace("Inspecting '" + spanStr + "'");
			}

			// if all words are already annotated, no need to look for links
			if (span.isInRange())
				continue;

			// setup range for search
			final int spanStartInContentInclusive = span.getStartInclusive();
			final int spanEndInContentInclusive = span.getEndInclusive();

			autolinkSearchEngine.fragmentizeAndFindLinks(annotatedContentSource, spanStartInContentInclusive,
			        spanEndInContentInclusive, linkReporter);

		}

		return results;

	}

	/**
	 * Scan a content string for possible autolink items and annotate them
	 */
	public static void findAutolinkMatches(
			final AnnotatedString<LinkInfo> annotatedContent,
			IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {

		// Matches from every span are gathered first and added only after iteration. The span
		// iterator therefore never sees new annotations.
		final List<AnnotatedString.AnnotatedSpan<LinkInfo>> autoLinks = new ArrayList<AnnotatedString.AnnotatedSpan<LinkInfo>>();

		// The end index is inclusive, so the last index is length - 1.
		Iterator<IntegerRangeIndex.Span> spanIt = annotatedContent.spanIterator(0,
				annotatedContent.getString().length() - 1);
		while (spanIt.hasNext()) {
			IntegerRangeIndex.Span span = spanIt.next();
			if (span.isInRange()) {
				// we don't accept auto-linking inside existing manual links
				continue;
			}
			if (log.isTraceEnabled()) {
				log.trace("Finding auto-links in '"
						+ annotatedContent.getString(span) + "'");
			}
			autoLinks
					.addAll(findAutolinkMatches(annotatedContent, span, autolinkSearchEngine));
		}

		for (AnnotatedString.AnnotatedSpan<LinkInfo> ann : autoLinks) {
			annotatedContent.addAnnotation(ann);
		}

	}

}
