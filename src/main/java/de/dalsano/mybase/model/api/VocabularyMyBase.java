/*
 * Creates the "mybase" vocabulary and registers in it a relation "usesProperty" and an attribute
 * "camelCased", exposing their ids as constants; main prints the vocabulary.
 */
package de.dalsano.mybase.model.api;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import org.xydra.base.XId;

public class VocabularyMyBase {

	/* The vocabulary */
	public static final Vocabulary _VOC = Vocabularies.create("mybase", VocabularyMyBase.class);

	/**
	 * _VOC must stay declared above these fields, since static fields initialize in textual order.
	 */
	public static final XId PROP_USES_PROPERTY = CVocabularies.createRelation(_VOC, "usesProperty").id();

	public static final XId ATTRIBUTE_CAMELCASED = CVocabularies.createAttribute(_VOC, "camelCased").id();

	public static void main(String[] args) {
		_VOC.dump();
	}

}
