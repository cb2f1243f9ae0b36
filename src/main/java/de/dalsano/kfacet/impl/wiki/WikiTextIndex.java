/*
 * Keeps a text index in step with the wiki-text attribute of items. The base class receives the
 * index ID "_indexWikiText" and a label, and the same ID is reported by getId. Attribute changes
 * are turned into old and new strings and passed to the text index's update call. Nothing is sent
 * when both strings are absent.
 */
package de.dalsano.kfacet.impl.wiki;

import com.google.common.collect.Sets;

import de.dalsano.itemset.index.IItemSetAttributeIndex;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.mybase.model.search.AbstractIndexOnTextIndex;
import de.dalsano.textsearch.text.TextIndex;

import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Maintains a {@link TextIndex} for all {@link VocabularyFacetWiki#ATTRIBUTE_WIKITEXT} values in a base.
 *
 *
 */
public class WikiTextIndex extends AbstractIndexOnTextIndex implements IItemSetManagedIndex, IItemSetAttributeIndex {

	private static final Logger log = LoggerFactory.getLogger(WikiTextIndex.class);

	public WikiTextIndex(IndexManager indexManager, TextIndex<XId> textIndex) {
		super(indexManager, textIndex, Base.toId("_indexWikiText"), "Wiki Text Index");
	}

	@Override
	public Set<XId> getAttributeIdsToBeIndexed() {
		// Only the wiki-text attribute is requested, which is why onAttributeChange asserts that
		// ID.
		return Sets.newHashSet(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT);
	}

	@Override
	public XId getId() {
		return Base.toId("_indexWikiText");
	}

	@Override
	public String getStats() {
		// Triggers the inherited computation before returning a fixed string.
		ensureIsComputed(null);
		return "no stats";
	}

	@Override
	public void onAttributeChange(XId entityId, XId attributeId, XValue oldValue, XValue newValue) throws Exception {
		assert attributeId.equals(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT): "attributeId=" + attributeId;
		onWikiTextChange(entityId, oldValue, newValue);
	}

	private void onWikiTextChange(XId entityId, XValue oldValue, XValue newValue) {
		// A null value means the attribute was absent before or after the change, as on creation
		// or removal.
		String oldWikiText = oldValue == null ? null : oldValue.toString();
		String newWikiText = newValue == null ? null : newValue.toString();

		updateIndexWikiText(oldWikiText, newWikiText, entityId);
	}

	private void updateIndexWikiText(String oldString, String newString, XId id) {

		// With neither text present there is nothing to add or remove, so only a warning is
		// logged.
		if (oldString == null && newString == null) {
			log.warn("Item '" + id + "' has no old/new text, nothing to update in the index.");
		} else {
			this.textIndex.updateIndexText(oldString, newString, id);
		}
	}

}
