/*
 * Static helpers for items in an item set: reading and writing an item's content and attributes,
 * flattening properties and attributes into maps, and copying a whole source into a sink in three
 * passes. Typed relations are written as statements in the item's own set through
 * ItemSets.addRelated and ItemSets.removeRelated. Each relation uses a fixed CDS predicate
 * (hasType, hasTarget, hasAutoLinkTarget or hasManualLinkTarget) and the caller's change data, and
 * hasType reads one of them back through the item.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.IHasReadableAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IItemSetSource;
import de.dalsano.itemset.IItemSink;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class Items {

	public static String getContentTypeUri(IItem item) {
		String contentType = Attributes.getStringAttribute(item,
		        VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
		return contentType;
	}

	/**
	 * Returns null when the set holds no item with this id; otherwise whatever the item's content
	 * yields as a string.
	 */
	public static String getDisplayString(IItemSet itemSet, XId itemId) {
		IItem item = itemSet.getItemById(itemId);
		if(item == null)
			return null;
		return item.getContent().getContentAsString();
	}

	public static void setContentString(IItem item, String content,
	        long lastChangeDate) {
		// The null check runs only with assertions enabled; the string is wrapped as an XValue and
		// set together with the given change date.
		assert content != null;
		item.getWritableContent().setContent(XV.toValue(content),
		        lastChangeDate);
	}

	/**
	 * Multi-line values are wrapped in triple braces, so "a\nb" becomes "{{{a\nb}}}" while "abc"
	 * is returned as is; a null value gives a literal null marked up as code.
	 */
	public static String toDebugString(XValue value) {
		if(value == null) {
			return "<code>null</code>";
		} else {
			String s = value.toString();
			if(s.contains("\n")) {
				return "{{{" + s + "}}}";
			} else {
				return s;
			}
		}
	}

	private static final Logger log = LoggerFactory.getLogger(Items.class);

	/**
	 * Copies in three passes: items, then statements, then the source's own attributes. Only an
	 * IllegalArgumentException from addItem is absorbed; any other failure, including one from
	 * addStatement or setAttribute, ends the copy with the earlier passes already applied to the
	 * sink.
	 */
	public static void copy(final IItemSetSource itemSource,
	        final IItemSink itemSink) {

		// items
		Iterator<IItem> itemIt = itemSource.items();
		while(itemIt.hasNext()) {
			IItem item = itemIt.next();
			try {
				itemSink.addItem(item);
			} catch(IllegalArgumentException e) {
				// items the sink rejects are skipped
			}
		}

		// relations
		Iterator<IStatement> stmtIt = itemSource.statements();
		while(stmtIt.hasNext()) {
			IStatement stmt = stmtIt.next();
			itemSink.addStatement(stmt);
		}

		// model attributes
		Iterator<XId> attIt = itemSource.attributes();
		while(attIt.hasNext()) {
			XId attId = attIt.next();
			// The value is handed on as returned, so a null from the source reaches the sink's
			// setAttribute.
			XValue attValue = itemSource.getAttribute(attId);
			itemSink.setAttribute(attId, attValue);
		}

	}

	/**
	 * Only sets values: target attributes missing from the source stay, and ones with the same id
	 * are overwritten.
	 */
	public static void copyAttributes(IHasReadableAttributes source,
	        IHasAttributes target) {
		Iterator<XId> attIt = source.attributes();
		while(attIt.hasNext()) {
			XId attId = attIt.next();
			XValue value = source.getAttribute(attId);
			target.setAttribute(attId, value);
		}
	}

	/**
	 * Returns null for an absent attribute; otherwise the value's toString form.
	 */
	public static String getAttributeValue(IItem item, XId attributeId) {
		XValue value = item.getAttribute(attributeId);
		if(value == null) {
			return null;
		}
		return value.toString();
	}

	public static boolean canBeDeleted(IEntity entity) {
		boolean isDeleteProtected = Attributes
		        .getBooleanAttribute(entity,
		                VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED);
		return !isDeleteProtected;
	}

	public static void setIsDeleteProtected(IItem item, boolean isProtected) {
		Attributes
		        .setBooleanAttribute(
		                item,
		                VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED,
		                isProtected);
	}

	/**
	 * Adds the statement (item id, hasType, type) to the item's own set; hasType below checks for
	 * it through item.hasRelated.
	 */
	public static void addType(IItem item, XId type, IChangeData changeData) {
		ItemSets.addRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasType,
		        type, changeData);
	}

	public static void addLinkTarget(IItem item, XId targetId,
	        IChangeData changeData) {
		ItemSets.addRelated(item.itemSet(), item.getId(),
		        CDS.INSTANCE.hasTarget, targetId, changeData);
	}

	/**
	 * Each link kind has its own predicate, so removing a target here leaves any auto or manual
	 * link to the same id in place.
	 */
	public static void removeLinkTarget(IItem item, XId targetId,
	        IChangeData changeData) {
		ItemSets.removeRelated(item.itemSet(), item.getId(),
		        CDS.INSTANCE.hasTarget, targetId, changeData);
	}

	public static void addAutoLinkTarget(IItem item, XId targetId,
	        IChangeData changeData) {
		ItemSets.addRelated(item.itemSet(), item.getId(),
		        CDS.INSTANCE.hasAutoLinkTarget, targetId, changeData);
	}

	public static void removeAutoLinkTarget(IItem item, XId targetId,
	        IChangeData changeData) {
		ItemSets.removeRelated(item.itemSet(), item.getId(),
		        CDS.INSTANCE.hasAutoLinkTarget, targetId, changeData);
	}

	public static void addManualLinkTarget(IItem item, XId targetId,
	        IChangeData changeData) {
		ItemSets.addRelated(item.itemSet(), item.getId(),
		        CDS.INSTANCE.hasManualLinkTarget, targetId, changeData);
	}

	public static void removeManualLinkTarget(IItem item, XId targetId,
	        IChangeData changeData) {
		ItemSets.removeRelated(item.itemSet(), item.getId(),
		        CDS.INSTANCE.hasManualLinkTarget, targetId, changeData);
	}

	public static boolean hasType(IItem item, XId type) {
		return item.hasRelated(CDS.INSTANCE.hasType, type);
	}

	/**
	 * Builds a new HashMap on each call and leaves out ids whose value is null; adding to or
	 * removing from the map does not touch the item.
	 */
	public static Map<XId, XValue> getPropertiesAsMap(IItem item) {
		Map<XId, XValue> map = new HashMap<XId, XValue>();

		Iterator<XId> it = item.properties();
		while(it.hasNext()) {
			XId propertyId = it.next();
			XValue value = item.getProperty(propertyId);
			if(value != null) {
				map.put(propertyId, value);
			}
		}

		return map;
	}

	public static Map<XId, XValue> getAttributesAsMap(IItem item) {
		Map<XId, XValue> map = new HashMap<XId, XValue>();

		Iterator<XId> it = item.attributes();
		while(it.hasNext()) {
			XId attId = it.next();
			XValue value = item.getAttribute(attId);
			if(value != null) {
				map.put(attId, value);
			}
		}

		return map;
	}

	/**
	 * An existing item is returned unchanged, even when a string is given. For a missing id, null
	 * creates a plain item via getOrCreateAndAddItem, and a string creates the item with that text
	 * as content.
	 */
	public static IItem getOrCreateItemWithId(IItemSet itemSet, XId id,
	        String stringValueOrNull, IChangeData changeData) {
		// check if item exists
		IItem item = itemSet.getItemById(id);
		if(item == null) {
			if(stringValueOrNull == null) {
				item = itemSet.getOrCreateAndAddItem(id, changeData);
			} else {
				item = ItemSets.createItemWithStringContent(itemSet, id,
				        stringValueOrNull, changeData);
			}
		}
		return item;
	}

	public static long getChangeDateUTC(IEntity entity) {
		return ChangeDatas.getLastCreationOrModifiedDate(entity.getChangeData());
	}

}
