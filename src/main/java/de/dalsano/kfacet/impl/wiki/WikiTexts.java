/*
 * Groups static hooks for the lifecycle of wiki text: loading texts and finishing a load, editing
 * a range of text, renaming, and deleting an item. Each hook receives the search engine and item
 * set. The bodies are empty, so a call changes no state.
 */
package de.dalsano.kfacet.impl.wiki;

import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.search.SearchEngine;

import org.xydra.base.XId;

public class WikiTexts {

	public static void onLoadWikiText(SearchEngine searchEngine, IItemSet itemSet, XId itemId, String itemContent, String wikiText) {
	}

	public static void onLoadEnd(SearchEngine searchEngine, IItemSet itemSet) {
	}

	/**
	 * The edit is given as the full old text plus the start and end positions of the replaced
	 * range and the inserted part.
	 */
	public static void onEditWikiText(SearchEngine searchEngine, IItemSet itemSet, XId itemId, String itemContent, String completeOldWikiText,
			int changeStart, int changeEnd, String newWikiTextPart) {
	}

	public static void onRename(SearchEngine searchEngine, IItemSet itemSet, XId itemId, String oldItemContent, String newItemContent) {
	}

	public static void onDeleteItem(SearchEngine searchEngine, IItemSet itemSet, XId itemId, String itemContent, String wikiText) {
	}

}
