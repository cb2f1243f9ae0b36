/*
 * Rewrites each item of an item set in place, from v100-era attributes to the newer vocabularies.
 * For every item it merges media type, subtype and charset into one content type URI. It moves the
 * old properties to their new attributes, replaces two specific content type URI values with
 * text/plain, and copies wiki text to a new attribute id. The steps run in a fixed order, and the
 * later ones read what the earlier ones wrote.
 */
package de.dalsano.mybase.model.io;

import de.dalsano.cmodel.CVocabularies;
import de.dalsano.cmodel.content.IanaContentType;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.api.VocabularyMyBase;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;

import java.util.Iterator;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XV;

public class SchemaMigration_v100_v112 {

	/**
	 * An unindexed vocabulary under the "mybase" prefix, built from VocabularyMyBase; here it only
	 * mints ATTRIBUTE_CAMELCASED.
	 */
	public static final Vocabulary _VOC_MYBASE_OLD = Vocabularies
			.createUnindexed("mybase",
					VocabularyMyBase.class);

	/**
	 * Target id for values of the old dwz camelCased property.
	 */
	@Deprecated
	public static final XId ATTRIBUTE_CAMELCASED = CVocabularies
			.createAttribute(_VOC_MYBASE_OLD, "camelCased").id();

	/**
	 * Items are changed through their own setters and nothing is returned, so the caller's item
	 * set holds the result. Each item is handled on its own, with no state carried between items.
	 */
	public static void doSchemaMigration(IItemSet itemSet) {
		Iterator<IItem> itemIt = itemSet.items();
		while (itemIt.hasNext()) {
			IItem item = itemIt.next();

			/*
			 * Transform three IANA properties into single content type URI property
			 */
			String mediaType = Attributes.getStringAttribute(item,
					VocabularyMyBase_v100.PROPERTY_MEDIA_TYPE);
			// Only a media type starts the merge; subtype and charset may be null and are passed
			// to the URI builder as they are.
			if (mediaType != null) {
				String charset = Attributes.getStringAttribute(item,
						VocabularyMyBase_v100.PROPERTY_CHARSET);
				String mediaSubType = Attributes.getStringAttribute(item,
						VocabularyMyBase_v100.PROPERTY_MEDIA_SUBTYPE);
				String contentTypeURI = IanaContentType.to_IANA_URI(mediaType,
						mediaSubType, charset);
				item.setAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI,
						XV.toValue(contentTypeURI));
				// The three source properties are set to null only after the combined URI has been
				// written.
				item.setAttribute(VocabularyMyBase_v100.PROPERTY_CHARSET, null);
				item.setAttribute(VocabularyMyBase_v100.PROPERTY_MEDIA_TYPE,
						null);
				item.setAttribute(
						VocabularyMyBase_v100.PROPERTY_MEDIA_SUBTYPE, null);
			}

			/*
			 * Move camelCased and the deprecated properties to their new
			 * attributes, unless the target already exists
			 */
			Attributes.renameIfTargetDoesntExist(item,
					VocabularyMyBase_v100.PROPERTY_CAMELCASED,
					ATTRIBUTE_CAMELCASED);
			// This runs after the media-type merge. So if an item had both the three IANA
			// properties and the old contentType, the merged URI already fills the target and
			// contentType is not moved.
			Attributes.renameIfTargetDoesntExist(item,
					VocabularyMyBase_v100.PROPERTY_CONTENTTYPE,
					VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
			Attributes
					.renameIfTargetDoesntExist(item,
							VocabularyMyBase_v100.PROPERTY_CONTENT,
							VocabularyCModel.ATTRIBUTE_CONTENT_VALUE);
			Attributes
					.renameIfTargetDoesntExist(item,
							VocabularyMyBase_v100.PROPERTY_CREATED_BY,
							VocabularyCModel.ATTRIBUTE_CREATED_BY);
			Attributes
					.renameIfTargetDoesntExist(item,
							VocabularyMyBase_v100.PROPERTY_CREATION_DATE,
							VocabularyCModel.ATTRIBUTE_CREATION_DATE);
			Attributes
					.renameIfTargetDoesntExist(item,
							VocabularyMyBase_v100.PROPERTY_LAST_MODIFIED,
							VocabularyCModel.ATTRIBUTE_LAST_MODIFIED);

			// The URI is read again here, so the check sees values from both the merge and the
			// contentType rename.
			String contentTypeUri = Attributes.getStringAttribute(item,
					VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
			if (contentTypeUri != null
					&& (contentTypeUri.equals("http://purl.org/NET/mediatypes/text/null") || contentTypeUri
							.equals("http://purl.org/NET/mediatypes/vocabulary-item-dummy/plain;charset=vocabulary-item-dummy"))) {
				contentTypeUri = "http://purl.org/NET/mediatypes/text/plain";
				Attributes.setStringAttribute(item,
						VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI,
						contentTypeUri);
			}

			// Wiki text is copied under a new id; the source attribute is left as it was.
			String wikiContent = Attributes.getStringAttribute(item,

			Base.toId("wiki-prop-wikitext"));

			if (wikiContent != null) {

				item.setAttribute(Base.toId("wiki-att-wikitext"),
						XV.toValue(wikiContent));

			}

		}

	}

}
