package de.dalsano.cmodel.fact;

import com.google.common.collect.Sets;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import java.util.Set;

import org.xydra.base.XId;

public class VocabularyCModel {

	/**
	 * All attribute ids below are created in this vocabulary, so they share its namespace and show
	 * up in its dump.
	 */
	public static final Vocabulary _VOC = Vocabularies.create("pmodel", VocabularyCModel.class);

	/**
	 * Values that the type attribute distinguishes between.
	 */
	public enum Type {
		Statement, Item, Property;
	}

	/** statement, item, property */
	public static final XId ATTRIBUTE_TYPE = CVocabularies.createAttribute(_VOC, "type").id();

	@Deprecated
	public static final XId ATTRIBUTE_DISPLAY_AS_PROPERTY = CVocabularies.createAttribute(_VOC, "displayAsProperty").id();

	/** Saves the data stored within this entity */
	public static final XId ATTRIBUTE_CONTENT_VALUE = CVocabularies.createAttribute(_VOC, "contentValue").id();

	/** The length in byte of the content (stored as long) */
	public static final XId ATTRIBUTE_CONTENT_LENGTH = CVocabularies.createAttribute(_VOC, "contentLength").id();

	/**
	 * The content type (defines the format and encoding of the content)
	 * (stored as string)
	 */
	public static final XId ATTRIBUTE_CONTENT_TYPE_URI = CVocabularies.createAttribute(_VOC, "contentType").id();

	/** The author of the content */
	public static final XId ATTRIBUTE_CREATED_BY = CVocabularies.createAttribute(_VOC, "createdBy").id();

	/** The URI of the source which added the metadata to the model */
	public static final XId ATTRIBUTE_CREATION_SOURCE = CVocabularies.createAttribute(_VOC, "creationSource").id();

	/** The creation date of the content */
	public static final XId ATTRIBUTE_CREATION_DATE = CVocabularies.createAttribute(_VOC, "creationDate").id();

	/** The last modification date of the content */
	public static final XId ATTRIBUTE_LAST_MODIFIED = CVocabularies.createAttribute(_VOC, "lastModified").id();

	/**
	 * Indicates that the value of this fact is a reference value (thus usually
	 * not represented as entity)
	 */
	public static final XId ATTRIBUTE_VALUE_IS_REFERENCE_VALUE = CVocabularies.createAttribute(_VOC, "valueIsReferenceValue").id();

	/**
	 * Indicate the meta dataset where meta data for this data is stored in
	 */
	public static final XId ATTRIBUTE_META_DATASET_ID = CVocabularies.createAttribute(_VOC, "metaDatasetId").id();

	/**
	 * The attributes that describe content, as opposed to metadata such as author or creation
	 * source. This set is public, static and mutable, so a change to it affects every caller of
	 * isContentProperty.
	 */
	public static Set<XId> SET_OF_ATTRIBUTE_IDS_FOR_CONTENT = Sets.newHashSet(//
			VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH, //
			VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI, //
			VocabularyCModel.ATTRIBUTE_CONTENT_VALUE,//
			VocabularyCModel.ATTRIBUTE_CREATION_DATE, //
			VocabularyCModel.ATTRIBUTE_LAST_MODIFIED//
			);

	/**
	 * Prints every term registered in the vocabulary.
	 */
	public static void main(final String[] args) {
		_VOC.dump();
	}

	/**
	 * Returns true only for the five content attributes listed in the set above.
	 */
	public static boolean isContentProperty(final XId propertyId) {
		return SET_OF_ATTRIBUTE_IDS_FOR_CONTENT.contains(propertyId);
	}

}
