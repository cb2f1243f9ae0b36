/*
 * Turns an id into text for the text index by looking it up in the wrapped item set. Items are
 * tried first, then properties, and if neither exists it logs a warning and returns null.
 */
package de.dalsano.mybase.model.itemset;

import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.textsearch.spi.IContentResolver;

import org.xydra.base.XId;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class ContentResolverAdapter implements IContentResolver<XId> {

	private static final Logger log = LoggerFactory
			.getLogger(ContentResolverAdapter.class);
	private final IItemSet itemSet;

	public ContentResolverAdapter(IItemSet itemSet) {
		this.itemSet = itemSet;
	}

	@Override
	public String getContentAsStringForTextIndexing(XId itemOrPropertyId) {
		// Items are checked first, so an id that names both an item and a property gives the
		// item's content.
		IItem item = this.itemSet.getItemById(itemOrPropertyId);
		if (item != null) {
			return item.getContent().getContentAsString();
		}
		IProperty prop = this.itemSet.getPropertyById(itemOrPropertyId);
		if (prop != null) {
			return prop.getContent().getContentAsString();
		}
		// A missing id gives a warning and null, not an exception.
		log.warn("Trying to get content for null-item/property with id '"
				+ itemOrPropertyId + "'");
		return null;
	}

}
