/*
 * Provides full-text search over named TextIndex buckets held in one BucketTextIndex, with a
 * content resolver turning ids into their indexed text. Callers fill buckets through
 * getOrCreateBucket and then query them. searchItemsAutocomplete looks only in the item-content
 * bucket. searchMatches looks in all three buckets, scores the hits, sorts them and maps property
 * hits to their owning item. The filter factories build predicates over the resolver's content
 * that callers can pass in as match filters. The tripleStats field is read only when a
 * ResultFilter is turned into a filter, so setTripleStats takes effect on the next such search.
 */
package de.dalsano.mybase.model.search;

import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.mybase.model.api.ITripleStats;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.score.Scores;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xydra.annotations.Setting;
import org.xydra.base.XId;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * This class operates on bucketed TextIndex instances for various kinds of
 * subjects, predicates and objects to provide full-text search capabilities to
 * users.
 */
public class SearchEngine {

	private static final transient Logger log = LoggerFactory.getLogger(SearchEngine.class);

	@Setting("max. number of items in auto-completion results")
	public static final int MAX_ITEM_RESULTS = 50;

	/**
	 * Scales a result limit to a buffer ten times as large, e.g. 50 gives 500; Integer.MAX_VALUE
	 * is returned unchanged because multiplying it would overflow.
	 */
	private static int bufferSize(int maxResults) {
		return maxResults == Integer.MAX_VALUE ? Integer.MAX_VALUE : maxResults * 10;
	}

	private transient IContentResolver<XId> contentResolver;

	/**
	 * Built over the same content resolver as the filters and comparators, so scoring, filtering
	 * and sorting all see the same text for an id.
	 */
	private transient Scores<XId> scores;

	private final BucketTextIndex<XId> textIndexBuckets;

	private ITripleStats tripleStats;

	private final IItemSet itemSet;

	public SearchEngine(IContentResolver<XId> contentResolver,
	        ITripleStats tripleStats, IItemSet itemSet, String... bucketNames) {

		log.debug("Init search engine");
		this.contentResolver = contentResolver;
		this.itemSet = itemSet;

		setTripleStats(tripleStats);

		// Only these three fixed buckets are created; the bucketNames parameter is not used here.
		this.textIndexBuckets = new BucketTextIndex<XId>(BUCKET_ITEMCONTENT, BUCKET_PROPERTYCONTENT, BUCKET_WIKITEXT);

		this.scores = new Scores<XId>(this.contentResolver);

		log.debug("Search engine ready");
	}

	public void setTripleStats(ITripleStats tripleStats) {
		this.tripleStats = tripleStats;
	}

	public void clear() {
		this.textIndexBuckets.clear();
	}

	/**
	 * Builds a filter that accepts an id only when its resolved content contains the query; ids
	 * without content are rejected because there is no text to search.
	 */
	public IFilter<XId> createFilterContains(final String query, final boolean caseMatters) {
		return new IFilter<XId>() {

			@Override
			public boolean matches(XId id) {
				// unknown entities/symbols can not have searchable
				// content
				String content = SearchEngine.this.contentResolver.getContentAsStringForTextIndexing(id);
				if (content == null) {
					return false;
				}
				assert content != null : "no content for id '" + id + "' on query '" + query + "'";
				boolean matches = TextTool.contains(content, query, caseMatters);
				return matches;
			}

		};
	}

	/**
	 * Builds a prefix filter in which ids without content fall back to their own string form
	 * instead of being dropped. The equality test always ignores case, even when caseMatters is
	 * true. Example: with query "ab", content "AB", caseMatters false and includeQuery false, the
	 * content starts with the query but also equals it, so the id is rejected.
	 */
	public IFilter<XId> createFilterStartsWith(final String query, final boolean caseMatters,
	        final boolean includeQuery) {
		return new IFilter<XId>() {

			@Override
			public boolean matches(XId id) {
				String content = SearchEngine.this.contentResolver.getContentAsStringForTextIndexing(id);
				if (content == null) {
					log.warn("content for id '" + id + "' was null");
					// fall back to the id itself as content
					content = id.toString();
				}
				assert content != null : "content for id '" + id + "' was null";
				boolean startsWith = TextTool.startsWith(content, query, caseMatters);
				boolean equalsQuery = TextTool.equals(content, query, false);
				return startsWith & (!equalsQuery || includeQuery);
			}

		};
	}

	public void dump() {
		this.textIndexBuckets.dump();
	}

	public IContentResolver<XId> getContentResolver() {
		return this.contentResolver;
	}

	public static final String BUCKET_ITEMCONTENT = "itemContent";
	public static final String BUCKET_PROPERTYCONTENT = "propertyContent";

	/**
	 * There is a special index for wiki text.
	 */
	public static final String BUCKET_WIKITEXT = "wikiText";

	/**
	 * Runs a prefix query on the item-content bucket with the given match filter and the given
	 * limit. It scores the hits and sorts them by quality, then by shorter content, then by text,
	 * and trims the list to maxResults. Any error while scoring or sorting is logged and yields an
	 * empty list, and the finally block closes the iterator either way.
	 */
	public List<Match<XId>> searchItemsAutocomplete(final String queryPhrase, final int maxResults,
	        final IFilter<XId> matchFilter, final IFilter<XId> optionalValueFilter) {
		assert queryPhrase != null;

		final boolean prefixMatch = true;
		ITextQuery<XId> textQuery = this.textIndexBuckets.createQuery(queryPhrase, matchFilter, true,
		        BUCKET_ITEMCONTENT);
		textQuery.setMaxResults(maxResults);
		ClosableIterator<XId> resultIt = textQuery.execute();
		try {
			List<Match<XId>> matches = this.scores.score(textQuery, resultIt, this.scores.getScorerFulltextDefault());
			Collections.sort(matches, SearchEngines.createMatchComparator_quality_short(this.contentResolver));

			// subList returns a view of the sorted list; the min guards against lists shorter than
			// the limit.
			List<Match<XId>> topMatches = matches.subList(0, Math.min(matches.size(), maxResults));

			return topMatches;
		} catch (Throwable t) {
			log.warn("Error", t);
			return Collections.EMPTY_LIST;
		} finally {
			resultIt.close();
		}
	}

	/**
	 * Queries all three buckets with prefix matching and closes the result iterator before
	 * sorting. Because sorting runs before the item mapping and the LinkedHashSet keeps insertion
	 * order, the quality ranking survives the mapping. Duplicates are dropped according to Match
	 * equality.
	 */
	public List<Match<XId>> searchMatches(String query, int maxResults, IFilter<XId> filter) {
		final boolean prefixMatch = true;
		ITextQuery<XId> textquery = this.textIndexBuckets.createQuery(query, filter, prefixMatch, BUCKET_ITEMCONTENT,
		        BUCKET_WIKITEXT, BUCKET_PROPERTYCONTENT);
		textquery.setMaxResults(maxResults);
		ClosableIterator<XId> resultIt = textquery.execute();
		List<Match<XId>> matches;
		try {
			matches = this.scores.score(textquery, resultIt, this.scores.getScorerFulltextDefault());
		} finally {
			resultIt.close();
		}
		Collections.sort(matches, SearchEngines.createMatchComparator_quality_short(this.contentResolver));
		// a hit in a property's value leads to the item that holds the property, once per item
		Set<Match<XId>> itemMatches = new LinkedHashSet<Match<XId>>();
		for (Match<XId> match : matches) {
			IProperty property = this.itemSet.getPropertyById(match.getValue());
			// The replacement match keeps the hit's quality and matched strings but points at the
			// property's source entity.
			itemMatches.add(property == null ? match : new Match<XId>(property.getSourceEntityId(), match.q(), match.getMatchedStrings()));
		}
		return new ArrayList<Match<XId>>(itemMatches);
	}

	/**
	 * Turns the result type into a filter using the current tripleStats; for All the filter passed
	 * on is null.
	 */
	public List<Match<XId>> searchMatches(String query, int maxResults, SearchEngines.ResultFilter resultType) {
		assert query != null;
		return searchMatches(query, maxResults, SearchEngines.toFilter(this.tripleStats, resultType));
	}

	@Override
	public String toString() {
		return this.textIndexBuckets.toString();
	}

	public TextIndex<XId> getOrCreateBucket(String bucketName) {
		return this.textIndexBuckets.getOrCreateBucket(bucketName);
	}

	public boolean isEmpty() {
		return this.textIndexBuckets.isEmpty();
	}

	public TextIndex<XId> getTextIndexBucket(String bucketName) {
		return this.textIndexBuckets.getBucket(bucketName);
	}

}
