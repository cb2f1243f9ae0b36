/*
 * Holds the ids of the v100 properties, all minted from one shared "dwz" vocabulary when the class
 * loads. Every property from charset onward is marked deprecated; byteContent, content and
 * camelCased are not. The main method dumps the vocabulary.
 */
package de.dalsano.mybase.model.io;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import org.xydra.base.XId;

@Deprecated
public class VocabularyMyBase_v100 {

	/**
	 * Static fields initialise in textual order, so this must stay above every property that
	 * passes it to createProperty.
	 */
	public static final Vocabulary _VOC = Vocabularies.createUnindexed(
			"dwz",
			VocabularyMyBase_v100.class);

	public static final XId PROPERTY_BYTECONTENT = CVocabularies.createProperty(
			_VOC, "byteContent").id();

	public static final XId PROPERTY_CONTENT = CVocabularies.createProperty(
			_VOC, "content").id();

	public static final XId PROPERTY_CAMELCASED = CVocabularies.createProperty(
			_VOC, "camelCased").id();

	/**
	 * The markAsDeprecated call comes before id(), so the stored XId is for the marked property.
	 */
	public static final XId PROPERTY_CHARSET = CVocabularies.createProperty(
			_VOC, "charset").markAsDeprecated().id();

	public static final XId PROPERTY_MEDIA_SUBTYPE = CVocabularies
			.createProperty(_VOC, "mediaSubType").markAsDeprecated().id();

	public static final XId PROPERTY_MEDIA_TYPE = CVocabularies.createProperty(
			_VOC, "mediaType").markAsDeprecated().id();

	public static final XId PROPERTY_CONTENTTYPE = CVocabularies
			.createProperty(_VOC, "contentType").markAsDeprecated().id();

	public static final XId PROPERTY_CREATED_BY = CVocabularies.createProperty(
			_VOC, "createdBy").markAsDeprecated().id();

	public static final XId PROPERTY_CREATION_DATE = CVocabularies
			.createProperty(_VOC, "creationDate").markAsDeprecated().id();

	public static final XId PROPERTY_LAST_MODIFIED = CVocabularies
			.createProperty(_VOC, "lastModified").markAsDeprecated().id();

	/**
	 * Prints the vocabulary through dump() for inspection.
	 */
	public static void main(String[] args) {

		_VOC.dump();

	}

}
