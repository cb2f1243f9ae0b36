/*
 * Reads and writes an item's wiki text and the metadata kept beside it: a numeric version, a
 * comma-separated list of edit times in milliseconds, and an edit count stored as a string. A
 * write through setWikiSource with updateMetadata raises the version by one, appends the current
 * time and raises the count. Without updateMetadata, only the text changes.
 */
package de.dalsano.kfacet.impl.wiki;

import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IItem;
import de.dalsano.texthtml.text.TextTool;

import org.xydra.base.value.XV;
import org.xydra.index.query.Pair;

/**
 * Wiki-related functions that go beyond plain itemset attributes and functions.
 * 
 */
public class WikiItem {

	public static String getWikiSource(IItem item) {
		return Attributes.getStringAttribute(item, VocabularyFacetWiki.ATTRIBUTE_WIKITEXT);
	}

	/**
	 * @param item
	 * @param start
	 * @param end
	 * @return the substring specified by (start, end) and the version; ("", -1)
	 *         for a null item
	 */
	public static Pair<String, Long> getWikiSourceAndVersion(IItem item, int start, int end) {

		// A null item yields the pair ("", -1).
		if (item == null)
			return new Pair<String, Long>("", -1L);

		assert item != null;

		String wikiSource = getWikiSource(item);
		// An item without wiki text yields (null, version), because the substring step is skipped.
		String wikiSourcePart = wikiSource == null ? null : TextTool.substring(wikiSource, start, end);
		long wikiVersion = getWikiVersion(item);

		return new Pair<String, Long>(wikiSourcePart, wikiVersion);
	}

	public static long getWikiVersion(IItem item) {
		return Attributes.getLongAttribute(item, VocabularyFacetWiki.ATTRIBUTE_VERSION);
	}

	public static boolean hasWikiText(IItem item) {
		return item.getAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT) != null;
	}

	public static void setWikiSource(IItem item, String wikiSource, boolean updateMetadata) {

		if (updateMetadata) {
			item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, XV.toValue(wikiSource));
			long version = getWikiVersion(item);
			version++;
			setWikiVersion(item, version);
			
			// edit timestamps
			String timestamps = Attributes.getStringAttribute(item, VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMESTAMPS);
			long now = System.currentTimeMillis();
			// The first edit stores a single number, and later edits append to it, giving for
			// example t1,t2.
			if(timestamps==null) {
				timestamps = ""+now;
			} else {
				timestamps += "," + now;
			}
			Attributes.setStringAttribute(item, VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMESTAMPS, timestamps);
			
			String editTimes = Attributes.getStringAttribute(item, VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMES);
			if(editTimes == null) {
				editTimes = "1";
			} else {
				// For example, "4" becomes "5". A stored value that is not an integer makes
				// parseInt throw NumberFormatException.
				editTimes = ""+(Integer.parseInt(editTimes)+1);
			}
			Attributes.setStringAttribute(item, VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMES, editTimes);

		} else {
			item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, XV.toValue(wikiSource));
		}
	}

	private static void setWikiVersion(IItem item, long version) {
		item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_VERSION, XV.toValue(version));
	}

}
