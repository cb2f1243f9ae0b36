/*
 * Checks word counting and tag-cloud output. Words are counted with a blacklist, can be de-indexed
 * again and are sorted by frequency. The cloud written as HTML keeps only tags within the
 * frequency range and the quota, gives the most frequent tag the largest font class and escapes
 * markup.
 */
package de.dalsano.tagcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.xydra.index.impl.IntegerRange;

public class FrequencyTest {

	private static final Set<String> NONE = Collections.emptySet();

	/**
	 * Splits on single spaces and passes "the" as the blacklist on each call, so "the" is never
	 * counted.
	 */
	private static Frequency<String> frequency(final String text) {
		final Frequency<String> f = new Frequency<String>();
		for (final String word : text.split(" ")) {
			f.index(word, Collections.singleton("the"));
		}
		return f;
	}

	@Test
	public void countsWordsWithoutBlacklisted() {
		// Counts: and 3, cat 2, dog 1, a 1, bird 1, with "the" left out. So entry 0 has count 3
		// and entry 1 is cat.
		final Frequency<String> f = frequency("the cat and the dog and the cat and a bird");
		assertEquals("cat", f.sortByFrequency().get(1).getKey());
		assertEquals(Integer.valueOf(3), f.sortByFrequency().get(0).getValue());
		// De-indexing "and" takes its count from 3 to 2, so the highest count is now 2.
		assertTrue(f.deIndex("and"));
		assertEquals(Integer.valueOf(2), f.sortByFrequency().get(0).getValue());
		// "the" was never counted, so there is nothing to remove.
		assertFalse(f.deIndex("the"));
	}

	@Test
	public void tagCloudKeepsOnlyTheMostFrequentTagsInTheRange() throws IOException {
		final Frequency<String> f = frequency("and and and cat cat dog dog bird");
		StringWriter w = new StringWriter();
		// The range 1 to 100 admits every count here, and the quota of 2 limits how many tags are
		// written.
		f.writeToTagCloud(w, new IntegerRange(1, 100), 2, NONE, null, null);
		String html = w.toString();
		assertTrue(html.contains(">and</span>"));
		// cat and dog share frequency 2, of which the quota leaves one, in sort order
		assertTrue(html.contains(">cat</span>"));
		assertFalse(html.contains(">dog</span>"));
		assertFalse(html.contains(">bird</span>"));
		// the most frequent tag gets the largest font
		assertTrue(html.contains("title='3x' class='tag tag20'"));

		// the upper end of the frequency range leaves out the more frequent tags
		w = new StringWriter();
		// The upper bound of 2 excludes "and", whose count is 3. Passing a quota of 0 here does
		// not hide cat.
		f.writeToTagCloud(w, new IntegerRange(1, 2), 0, NONE, null, null);
		html = w.toString();
		assertFalse(html.contains(">and</span>"));
		assertTrue(html.contains(">cat</span>"));
	}

	@Test
	public void tagCloudWithoutTransformerEscapesMarkup() throws IOException {
		// Produces the tags "<b>bold</b>" and "a&b", whose characters must come out as entities.
		final Frequency<String> f = frequency("<b>bold</b> a&b");
		final StringWriter w = new StringWriter();
		f.writeToTagCloud(w, new IntegerRange(1, 100), 0, NONE, null, null);
		final String html = w.toString();
		assertTrue(html.contains(">&lt;b&gt;bold&lt;/b&gt;</span>"));
		assertTrue(html.contains(">a&amp;b</span>"));
		assertFalse(html.contains("<b>"));
	}

}
