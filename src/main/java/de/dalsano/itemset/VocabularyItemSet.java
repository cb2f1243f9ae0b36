package de.dalsano.itemset;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import org.xydra.base.XId;

/**
 * Attribute ids are created once at class load from this vocabulary.
 */
public class VocabularyItemSet {
	
	/** x-vocabulary of the vocabularizer */
	public final static Vocabulary _VOC = Vocabularies.create("mybase", VocabularyItemSet.class);

	/**
	 * The three attributes hold a statement's subject, predicate and object.
	 */
	public static final XId PROP_STMT_SUBJECT = CVocabularies.createAttribute(_VOC, "s").id();

	public static final XId PROP_STMT_PREDICATE = CVocabularies.createAttribute(_VOC, "p").id();

	public static final XId PROP_STMT_OBJECT = CVocabularies.createAttribute(_VOC, "o").id();

	public static final XId ATT_FILE_VERSION = CVocabularies.createAttribute(_VOC, "metaFileVersion").id();

	/**
	 * Attribute to mark an infoarea as deletable or no-deletable. No-deletable
	 * infoareas cannot be deleted from the model, this marker can be used by
	 * e.g. a CLI for deleting IAs in a group.
	 * 
	 * Value is a String containing "true" or "false".
	 * 
	 * Use constant for {@link Boolean#TRUE}.
	 * 
	 */
	public static final XId ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED = CVocabularies.createAttribute(_VOC, "isDeleteProtected").id();

	/** Namespace prefix for attributes */
	public static final String PREFIX_NAMESPACE_ATTRIBUTE = "namespace-";

	@Deprecated
	// Find out where its in use and either support it ('true') or cleanup
	// others that use it to false.
	public final static XId ATT_IS_SCHEMA_MAPPING = CVocabularies.createAttribute(_VOC, "isSchemaMapping").id();

	
	// TODO remove me when done documentation, register is a real vocabulary
	public static void main(String[] args) {
		// Prints the vocabulary's contents.
		_VOC.dump();
	}
}
