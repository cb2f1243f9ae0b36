/*
 * Defines the wiki vocabulary and the attribute ids used by the wiki facet: the wiki text, its
 * version, the autolink target, and two edit records that WikiItem maintains.
 */
package de.dalsano.kfacet.impl.wiki;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import org.xydra.base.XId;

/**
 * Vocabulary of wiki-related attributes
 * 
 */
public class VocabularyFacetWiki {

	/**
	 * This must come first because static initialisers run in textual order, and every attribute
	 * below is created inside this vocabulary.
	 */
	static final Vocabulary _VOC = Vocabularies.create("wiki", VocabularyFacetWiki.class);

	public static final XId ATTRIBUTE_WIKITEXT = CVocabularies.createAttribute(_VOC, "wikitext").setLabel("wiki text")
	        .id();

	public static final XId ATTRIBUTE_VERSION = CVocabularies.createAttribute(_VOC, "version")
	        .setLabel("wiki text version").id();

	public static final XId ATTRIBUTE_AUTOLINKTARGET = CVocabularies.createAttribute(_VOC, "autolinkTarget")
	        .setLabel("autolink-target").id();

	/**
	 * Timestamps in millies UTC
	 */
	public static final XId ATTRIBUTE_WIKI_EDIT_TIMESTAMPS = CVocabularies
	        .createAttribute(_VOC, "editTimestamps").setLabel("wiki-edit-timestamps").id();

	/**
	 * Holds the edit count as a decimal string, which WikiItem raises by one on each write that
	 * updates metadata.
	 */
	public static final XId ATTRIBUTE_WIKI_EDIT_TIMES = CVocabularies.createAttribute(_VOC, "editTimes")
	        .setLabel("wiki-edit-times").id();

	public static void main(String[] args) {
		_VOC.dump();
	}

}
