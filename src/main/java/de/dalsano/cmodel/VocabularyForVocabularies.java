package de.dalsano.cmodel;

import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import org.xydra.base.XId;

/**
 * Vocabulary for Vocabularies
 * 
 */
public class VocabularyForVocabularies {
	
	/**
	 * The terms below are created during static initialisation, in declaration order, so _VOC must
	 * be declared first. Otherwise it would still be null when they run.
	 */
	public static final Vocabulary _VOC = Vocabularies.create("vocabulary",
	        VocabularyForVocabularies.class);
	
	/**
	 * vocabular exposes information about its list of terms
	 */
	public static final XId RELATION_HAS_TERM = CVocabularies.createRelation(_VOC, "hasTerm").id();

	/**
	 * A dummy item.
	 */
	public static final XId DUMMY_ITEM_ID = CVocabularies.createItem(_VOC, "dummy").id();
	
	public static final String DUMMY_ITEM_CONTENT_STRING = "dummy";
	
	/**
	 * Prints the terms registered in this vocabulary.
	 */
	public static void main(String[] args) {
		
		_VOC.dump();
		
	}
	
}
