package de.dalsano.textsearch;

import static org.junit.Assert.assertEquals;

import de.dalsano.textsearch.compare.LexicographicMatchComperator;
import de.dalsano.textsearch.compare.QualityMatchComparator;
import de.dalsano.textsearch.compare.ShortestFirstMatchComparator;
import de.dalsano.textsearch.score.Scores;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TextSearchTest {

	private final Map<String, String> contents = new HashMap<String, String>();

	private final IContentResolver<String> resolver = new IContentResolver<String>() {
		@Override
		public String getContentAsStringForTextIndexing(final String id) {
			return TextSearchTest.this.contents.get(id);
		}
	};

	private final TextIndex<String> index = new TextIndex<String>();

	private void add(final String id, final String content) {
		this.contents.put(id, content);
		this.index.updateIndexText(null, content, id);
	}

	/** Query, score and sort as SearchEngine.searchItemsAutocomplete does */
	private List<String> search(final String phrase) {
		ITextQuery<String> query = this.index.createTextQuery(phrase, null, true);
		Scores<String> scores = new Scores<String>(this.resolver);
		List<Match<String>> matches = scores.score(query, query.execute(), scores.getScorerFulltextDefault());
		Collections.sort(matches, Ordering.allEqual().compound(new QualityMatchComparator())
				.compound(new ShortestFirstMatchComparator<String>(this.resolver))
				.compound(new LexicographicMatchComperator<String>(this.resolver)));
		List<String> ids = new ArrayList<String>();
		for(Match<String> m : matches) {
			ids.add(m.getValue());
		}
		return ids;
	}

	@Test
	public void exactMatchRanksBeforeWordBeforePrefix() {
		add("word", "Modern art museum");
		add("prefix", "Arts and crafts");
		add("exact", "Art");
		add("other", "Music");
		// "prefix" is shorter and sorts first lexicographically, so only quality puts it last
		assertEquals(Arrays.asList("exact", "word", "prefix"), search("art"));
	}

	@Test
	public void phraseNeedsAllFragmentsAndUpdateRemovesOldText() {
		add("x", "Berlin Wall");
		add("y", "Berlin");
		assertEquals(Collections.singleton("x"), this.index.createTextQuery("wall, berlin", null, false).executeToSet());
		this.index.updateIndexText("Berlin Wall", "Paris", "x");
		this.contents.put("x", "Paris");
		assertEquals(new HashSet<String>(Arrays.asList("y")), this.index.createTextQuery("berlin", null, false)
				.executeToSet());
		assertEquals(Arrays.asList("x"), search("par"));
	}

}
