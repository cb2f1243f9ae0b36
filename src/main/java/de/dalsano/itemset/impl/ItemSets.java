/*
 * Static helpers over an IItemSet: reading and writing properties and related statements,
 * creating, renaming and deleting items, firing change events on an EventBus, expanding and
 * abbreviating namespace-prefixed URIs, sorting items and entities, and seeding or removing
 * system-authored builtin items and axioms. Most write helpers take an IChangeData and hand it to
 * the item set, so the caller decides author and dates. Builtins are created with change data
 * built from AUTHOR_SYSTEM, and deleteBuiltinItems later selects entities whose creator equals
 * that string. Namespaces live as item set attributes whose id is
 * VocabularyItemSet.PREFIX_NAMESPACE_ATTRIBUTE plus the prefix; registerNamespace writes them and
 * getNamespaces reads them back. replaceItemId copies an item's attributes, content, properties
 * and statements to a new id, then removes the old id through deleteItemId.
 */
package de.dalsano.itemset.impl;

import com.google.common.collect.Ordering;
import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cds.CdsId;
import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.IContentType;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.impl.ChangeDataImpl;
import de.dalsano.cmodel.util.CUtils;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.event.AttributeEvent;
import de.dalsano.itemset.event.ItemEvent;
import de.dalsano.itemset.event.PropertyEvent;
import de.dalsano.itemset.event.PropertySourceEvent;
import de.dalsano.itemset.event.StatementEvent;
import de.dalsano.itemset.event.StatementSourceEvent;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.vocabulary.Vocabulary;
import de.dalsano.vocabulary.VocabularyTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.core.XX;
import org.xydra.core.model.delta.AtomicChangeType;
import org.xydra.core.util.RegExUtil;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.TripleUtils;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Holds only static methods and static comparators, with no instance state.
 */
public class ItemSets {

	private static final Logger log = LoggerFactory.getLogger(ItemSets.class);

	public static void addRelated(IItemSet itemSet, XId sourceItemId, XId relationId, XId targetId,
	        IChangeData changeData) {
		// Every call makes a fresh unique statement id, so adding the same triple twice yields two
		// statements; removeRelated then deletes both.
		XId stmtId = Base.createUniqueId();
		itemSet.createAndAddStatement(stmtId, sourceItemId, relationId, targetId, changeData);
	}

	/**
	 * @return true if something was removed
	 */
	public static boolean removeRelated(IItemSet itemSet, XId id, XId relationId, XId targetId,
	        IChangeData changeData) {

		// All statements matching the triple are collected first, so duplicates created by
		// repeated addRelated calls are deleted together.
		Set<IStatement> stmts = itemSet.getStatementsFor(id, relationId, targetId);

		for(IStatement stmt : stmts) {
			itemSet.deleteStatement(stmt.getId(), changeData);
		}

		// The result reflects the set fetched before deleting, so it is true whenever at least one
		// matching statement was found.
		return !stmts.isEmpty();
	}

	public static boolean hasRelated(IItemSet itemSet, XId id, XId relationId, XId targetId) {
		// Reads the triple index directly and stops after the first match; it does not load any
		// statement entities.
		return itemSet.getTripleIndex().getTriples(id, relationId, targetId).hasNext();
	}

	public static Iterator<XId> getRelatedBy(IItemSet itemSet, XId id, XId relationId) {

		// A null object pattern matches any object; each matching triple is mapped to its object
		// lazily. Example: triples (a, knows, b) and (a, knows, c) make getRelatedBy(a, knows)
		// yield b then c.
		Iterator<ITriple<XId, XId, XId>> it = itemSet.getTripleIndex().getTriples(id, relationId,
		        null);

		ITransformer<ITriple<XId, XId, XId>, XId> transformer = TripleUtils.transformer_o();

		return Iterators.transform(it, transformer);
	}

	public static boolean isUsedInStatements(IItemSet itemSet, XId entityId) {
		// True when the id occurs as subject, predicate or object of any triple; the checks
		// short-circuit in that order.
		return itemSet.getTripleIndex().contains(entityId, null, null)
		        || itemSet.getTripleIndex().contains(null, entityId, null)
		        || itemSet.getTripleIndex().contains(null, null, entityId);
	}

	public static XValue getPropertyValue(IItemSet itemSet, XId sourceEntityId, XId propertyKey) {
		// Returns null for a missing property; more than one property for the same source and key
		// makes getProperty throw.
		IProperty property = getProperty(itemSet, sourceEntityId, propertyKey);
		if(property == null)
			return null;
		assert property.getWritableContent().getContentValue() != null;
		return property.getPropertyValue();
	}

	/**
	 * @param itemSet
	 * @param sourceEntityId
	 * @param propertyKey
	 * @return the single {@link IProperty} for the given source and
	 *         propertyKey, or null if there is none. Throws an
	 *         {@link AssertionError} if more than one exists.
	 */
	public static IProperty getProperty(IItemSet itemSet, XId sourceEntityId, XId propertyKey) {
		Set<IProperty> props = itemSet.getPropertiesFor(sourceEntityId, propertyKey);
		if(props.isEmpty()) {
			return null;
		} else if(props.size() > 1) {
			// A real throw, not an assert statement, so duplicates fail even when assertions are
			// disabled.
			throw new AssertionError("props.size > 1 for '" + sourceEntityId + "." + propertyKey
			        + "', " + props);
		} else {
			// exactly one
			IProperty prop = props.iterator().next();
			return prop;
		}
	}

	public static void fireAttributeUpdate(EventBus eventbus, XId entityId, XId attributeId,
	        XValue oldValue, XValue newValue) {
		// The same event is fired twice: once to all handlers and once with the attribute id as
		// source, for handlers scoped to that attribute; the entity id is not used as a source.
		AttributeEvent event = new AttributeEvent(entityId, attributeId, oldValue, newValue);
		eventbus.fireEvent(event);
		eventbus.fireEventFromSource(event, attributeId);
	}

	public static void fireContentUpdate(EventBus eventbus, XId itemId,
	        CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent) {
		// As with attributes, fired globally and then again with the item id as source.
		ItemEvent event = new ItemEvent(itemId, oldContent, newContent);
		eventbus.fireEvent(event);
		eventbus.fireEventFromSource(event, itemId);
	}

	public static void firePropertyEvent(EventBus eventbus, IProperty property,
	        AtomicChangeType changeType, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) {
		assert property.getWritableContent().getContentValue() != null;

		// The global PropertyEvent and the source-scoped PropertySourceEvent are distinct objects;
		// the latter is fired once per source, first the owning entity and then the property key.
		PropertyEvent pe = new PropertyEvent(property, changeType, oldContent, newContent);
		if(log.isTraceEnabled()) {
			log.trace("fire " + pe);
		}
		eventbus.fireEvent(pe);
		XId s = property.getSourceEntityId();
		XId p = property.getPropertyKey();
		PropertySourceEvent pse = new PropertySourceEvent(property, changeType, oldContent,
		        newContent);
		eventbus.fireEventFromSource(pse, s);
		eventbus.fireEventFromSource(pse, p);
	}

	public static void fireStatementEvent(EventBus eventbus, IStatement statement,
	        AtomicChangeType changeType) {
		// The StatementSourceEvent is fired separately from subject, predicate and object, in that
		// order, after the global StatementEvent.
		XId s = statement.getTriple().s();
		XId p = statement.getTriple().p();
		XId o = statement.getTriple().o();
		if(log.isTraceEnabled()) {
			log.trace("fire " + changeType + "(" + s + "," + p + "," + o + ")");
		}
		StatementEvent se = new StatementEvent(statement, changeType);
		eventbus.fireEvent(se);
		StatementSourceEvent sse = new StatementSourceEvent(statement, changeType);
		eventbus.fireEventFromSource(sse, s);
		eventbus.fireEventFromSource(sse, p);
		eventbus.fireEventFromSource(sse, o);
	}

	public static boolean setProperty(IItemSet itemSet, XId sourceEntityId, XId propertyKey,
	        XValue propertyValue, IChangeData changeData) {
		// getProperty runs first, so a duplicated property throws before any change is made.
		IProperty prop = getProperty(itemSet, sourceEntityId, propertyKey);
		// A null value means delete: it returns the result of deleteProperty, or false when there
		// was nothing to delete.
		if(propertyValue == null) {
			if(prop != null) {
				assert prop.getWritableContent().getContentValue() != null;
				return itemSet.deleteProperty(prop.getId(), changeData);
			} else {
				return false;
			}
		}

		if(prop == null) {
			// No existing property: a new one is created under a fresh unique id and true is
			// returned without checking a result.
			XId propertyId = Base.createUniqueId();
			prop = itemSet.createAndAddProperty(propertyId, sourceEntityId, propertyKey,
			        propertyValue, changeData);
			return true;
		} else {
			assert prop.getWritableContent().getContentValue() != null;
			// Existing property: the return value is whatever setPropertyValue reports.
			return prop.setPropertyValue(propertyValue, changeData);
		}
	}

	/**
	 * Returns the first namespace whose expansion is a prefix of fullUri, so with overlapping
	 * expansions the map's iteration order decides; null when none matches. Example: map {p ->
	 * "A/"}, separator ":" and "A/b" give "p:b".
	 */
	public static String abbreviate(String fullUri, Map<String, String> namespaceMap, String nsSep) {

		for(Map.Entry<String, String> entry : namespaceMap.entrySet()) {

			String expansion = entry.getValue();
			if(fullUri.startsWith(expansion)) {
				String ns = entry.getKey();
				return ns + nsSep + fullUri.substring(expansion.length());
			}
		}
		return null;
	}

	/**
	 * Get or create if not existing.
	 * 
	 * Will update content of existing item.
	 * 
	 * @param itemSet
	 * @param itemId
	 * @param contentString
	 * @param changeData
	 */
	public static IItem getOrCreateItemWithStringContent(IItemSet itemSet, XId itemId,
	        String contentString, IChangeData changeData) {
		// Four cases: missing item and null content creates an empty item; missing item with
		// content creates it with that string; existing item with content has its content
		// replaced; existing item with null content is returned unchanged.
		IItem item = itemSet.getItemById(itemId);
		if(item == null) {
			if(contentString == null) {
				item = itemSet.getOrCreateAndAddItem(itemId, changeData);
			} else {
				item = createItemWithStringContent(itemSet, itemId, contentString, changeData);
			}
		} else {
			if(contentString != null) {
				// The content date comes from the change data's last creation or modification
				// date, not from the current time.
				Items.setContentString(item, contentString,
				        ChangeDatas.getLastCreationOrModifiedDate(changeData));
			}
		}
		return item;
	}

	public static IItem createItemWithContent(IItemSet itemSet, final XId itemId,
	        final String content, final IContentType contentType, final IChangeData changeData) {
		// The content type's URI is stored with the content; getOrCreateAndAddItem means an
		// existing item has its content overwritten.
		assert content != null;
		IItem item = itemSet.getOrCreateAndAddItem(itemId, changeData);
		item.getWritableContent().setContent(content, contentType.getUri(),
		        ChangeDatas.getLastCreationOrModifiedDate(changeData));
		return item;
	}

	public static IItem createItemWithStringContent(IItemSet itemSet, XId itemId, String content,
	        IChangeData changeData) {
		assert content != null;

		IItem item = itemSet.getOrCreateAndAddItem(itemId, changeData);
		// Same date rule as elsewhere: the last creation or modified date taken from changeData.
		long changeDate = ChangeDatas.getLastCreationOrModifiedDate(changeData);
		item.getWritableContent().setContent(XV.toValue(content), changeDate);
		return item;
	}

	public static void deleteEntity(IItemSet itemSet, XId entityId, IChangeData changeData) {
		// An unknown id is a silent no-op.
		IEntity entity = itemSet.getEntityById(entityId);
		if(entity == null) {
			return;
		}
		// Dispatches on entity kind because statements, properties and items each have their own
		// delete method on the item set.
		if(entity instanceof IStatement) {
			IStatement stmt = (IStatement)entity;
			itemSet.deleteStatement(stmt.getId(), changeData);
		} else if(entity instanceof IProperty) {
			IProperty property = (IProperty)entity;
			assert property.getWritableContent().getContentValue() != null;
			itemSet.deleteProperty(property.getId(), changeData);
		} else {
			// Anything that is neither statement nor property is expected to be an item.
			assert entity instanceof IItem;
			itemSet.deleteItem(entityId, changeData);
		}
	}

	public static Comparator<? super XId> createItemIdComparator_content(final IItemSet myBase) {
		// Ordering.allEqual() returns 0 for every pair, so the compound falls straight through to
		// the inner comparator; the wrapper just yields an Ordering.
		Ordering<XId> comparator = Ordering.allEqual().compound(new Comparator<XId>() {

			@Override
			public int compare(XId a, XId b) {

				assert a != null;
				assert b != null;

				String aContent = Items.getDisplayString(myBase, a);
				String bContent = Items.getDisplayString(myBase, b);

				// Items with a display string sort before items without one; two items without one
				// are ordered by id, and two with one by TextTool.compare with its flag set to
				// false.
				if(aContent == null) {
					if(bContent == null) {
						return a.compareTo(b);
					} else {
						// b>a valid content is higher
						return 1;
					}
				} else {
					if(bContent == null) {
						// a>b valid content is higher
						return -1;
					} else {
						return TextTool.compare(aContent, bContent, false);
					}
				}
			}

		});
		return comparator;
	}

	public static Comparator<? super IItem> createItemComparator_content() {

		// Same allEqual wrapping, here around LexicographicItemComparator.
		Ordering<IItem> comparator = Ordering.allEqual().compound(
		        new LexicographicItemComparator());
		return comparator;
	}

	public static void addVocabularyAsBuilttins(IItemSet itemSet, Vocabulary voc,
	        IChangeData changeData) {

		// One item per term, with the term id as item id and its label as content; an item already
		// holding that id has its content replaced.
		for(VocabularyTerm term : voc.terms()) {
			ItemSets.createItemWithStringContent(itemSet, term.id(), term.getLabel(), changeData);
		}
	}

	/**
	 * convert a prefixed String into one with full expansion
	 * 
	 * Note: this implements N3-style expansion.
	 * 
	 * @param shortUri
	 * @param namespaceMap
	 *            from prefix to expansion
	 * @param nsSep
	 *            sub-String used for separating prefix from local part
	 * @return shortUri if no expansion was found
	 */
	public static String expandNamespace(String shortUri, Map<String, String> namespaceMap,
	        String nsSep) {

		assert shortUri != null;

		// The separator is regex-escaped before splitting. Example: "ex:name" with ":" gives two
		// parts and becomes the "ex" expansion plus "name"; "name" or "a:b:c" take the default
		// branch.
		String[] parts = shortUri.split(RegExUtil.regexEncode(nsSep));
		// String.split drops trailing empty strings, so "ex:" yields one part and is treated as a
		// local id under the default namespace.
		if(parts.length == 2) {
			// a compact Uri has one namespace separator, else its a local ID
			String expansion = namespaceMap.get(parts[0]);
			if(expansion == null) {
				log.warn("Found no namespace expansion, uri='" + shortUri + "'");
				return shortUri;
			}
			return expansion + parts[1];
		} else {
			// a compact ID without ns-separator?
			// use the default namespace
			String defaultExpansion = namespaceMap.get("");
			if(defaultExpansion == null) {
				log.warn("Found no default namespace mapped to ''");
				return shortUri;
			} else {
				return defaultExpansion + shortUri;
			}
		}
	}

	/**
	 * @param itemSet
	 * @param itemId
	 * @return displaystring for the given itemId
	 */
	public static String getContent(IItemSet itemSet, XId itemId) {

		assert itemId != null;

		IItem item = itemSet.getItemById(itemId);
		if(item == null) {
			// A missing item is shown as its id in square brackets, unlike toDisplayString which
			// returns the bare id.
			return "[" + itemId.toString() + "]";
		} else {
			return item.getDisplayString();
		}
	}

	public static Map<String, String> getNamespaces(IItemSet itemSet) {

		Map<String, String> map = new HashMap<String, String>();

		Iterator<XId> attIdIt = itemSet.attributes();
		while(attIdIt.hasNext()) {
			XId attId = attIdIt.next();
			XValue attValue = itemSet.getAttribute(attId);
			assert attValue.getType() == ValueType.String;
			// Every item set attribute is read as a namespace: the first
			// PREFIX_NAMESPACE_ATTRIBUTE-length characters of its id are stripped to give the
			// prefix, the inverse of registerNamespace.
			map.put(attId.toString().substring(VocabularyItemSet.PREFIX_NAMESPACE_ATTRIBUTE.length()), attValue.toString());
		}

		return map;
	}

	private static final Comparator<IItem> comparator_lexicographically = new Comparator<IItem>() {
		@Override
		public int compare(IItem a, IItem b) {
			// Plain String.compareTo on display strings, so ordering is by UTF-16 code unit, which
			// differs from the TextTool-based comparators.
			return a.getDisplayString().compareTo(b.getDisplayString());
		}
	};

	private static final Comparator<IEntity> comparator_changeDate = new Comparator<IEntity>() {
		@Override
		public int compare(IEntity a, IEntity b) {

			long changeDateA = Items.getChangeDateUTC(a);
			long changeDateB = Items.getChangeDateUTC(b);

			// Only the sign of the difference is used. Example: dates 1000 and 900 give delta 100
			// and return 1, so older entities sort first.
			long delta = changeDateA - changeDateB;

			if(delta > 0) {
				return 1;
			}
			if(delta < 0) {
				return -1;
			}

			// Equal dates fall back to id order, so distinct entities only compare as 0 when their
			// ids are equal.
			return a.getId().compareTo(b.getId());
		}
	};
	/**
	 * Creator name for system-made entities; deleteBuiltinItems matches on it exactly.
	 */
	public static final String AUTHOR_SYSTEM = "_system";

	/**
	 * @return sorted index that can be used by the GUI
	 */
	public static List<IItem> itemsIndex(IItemSet itemSet) {

		Iterator<IItem> it = itemSet.items();

		List<IItem> list = new ArrayList<IItem>(1024);

		// The full item iterator is drained into the list before sorting with
		// comparator_lexicographically.
		Iterators.addAll(it, list);

		sortLexicographicallyByContent(list);

		return list;
	}

	/**
	 * Create a list of all entities.
	 */
	public static List<IEntity> entitiesList(IItemSet itemSet) {
		List<IEntity> list = new ArrayList<IEntity>(1024);
		// Walks every id in the item set, so properties and statements appear alongside items, in
		// iterator order and unsorted.
		Iterator<XId> it = itemSet.iterator();
		while(it.hasNext()) {
			XId id = it.next();
			IEntity entity = itemSet.getEntityById(id);
			list.add(entity);
		}
		return list;
	}

	public static void sortByChangeDate(List<IEntity> list) {
		// Sorts in place, oldest change date first.
		Collections.sort(list, comparator_changeDate);
	}

	public static void sortLexicographicallyByContent(List<IItem> list) {
		// Sorts in place by raw display string.
		Collections.sort(list, comparator_lexicographically);
	}

	public static List<IItem> sortByContent(Iterator<IItem> it) {
		// Drains the iterator into a new list, so the caller's iterator is exhausted afterwards.
		ArrayList<IItem> list = Iterators.toArrayList(it);
		Collections.sort(list, createItemComparator_content());
		return list;
	}

	public static List<XId> sortByItemContent(IItemSet myBase, Iterator<XId> itemIdIterator) {
		// Builds a new comparator on each call; every comparison looks up both display strings in
		// myBase.
		ArrayList<XId> list = Iterators.toArrayList(itemIdIterator);
		Collections.sort(list, createItemIdComparator_content(myBase));
		return list;
	}

	public static void registerNamespace(IItemSet itemSet, String ns, String expansion) {
		// The attribute id is the namespace attribute prefix followed by ns, and the expansion is
		// stored as a string value.
		itemSet.setAttribute(Base.toId(VocabularyItemSet.PREFIX_NAMESPACE_ATTRIBUTE + ns), XV.toValue(expansion));
	}

	public static Iterator<IItem> toItems(final IItemSet itemSet, Iterator<XId> itemIdIt) {

		assert itemIdIt != null;

		// Lookup is lazy: a missing id throws only when iteration reaches it, not when toItems is
		// called.
		return Iterators.transform(itemIdIt, new ITransformer<XId, IItem>() {

			@Override
			public IItem transform(XId id) {
				IItem item = itemSet.getItemById(id);
				if(item == null)
					throw new IllegalArgumentException("Iterator contained itemId '" + id
					        + "' for which no item was found.");
				return item;
			}
		});
	}

	public static IItem createRelation(IItemSet itemSet, XId superRelation, String idString,
	        String label, IChangeData changeData) {
		// idString becomes the relation's id directly, so calling again with it reuses and
		// relabels the same item.
		XId relId = Base.toId(idString);
		IItem relItem = itemSet.getOrCreateAndAddItem(relId, changeData);
		Items.setContentString(relItem, label, ChangeDatas.getLastCreationOrModifiedDate(changeData));
		if(superRelation != null) {
			// Goes through addRelated, so each call with a super relation adds another
			// hasSuperType statement even if one exists.
			addRelated(itemSet, relId, CDS.INSTANCE.hasSuperType, superRelation, changeData);
		}
		return relItem;
	}

	public static int size(IItemSet itemSet) {
		// Counts by walking every id, so the cost grows with the number of entities.
		return Iterators.count(itemSet.iterator());
	}

	/**
	 * @param itemId
	 * @return a user readable string for the given itemId. Returns the id if the item was not
	 *         found.
	 */
	public static String toDisplayString(IItemSet itemSet, XId itemId) {

		IItem item = itemSet.getItemById(itemId);
		if(item == null) {
			return itemId.toString();
		} else {
			assert item != null : "itemid=" + itemId;
			return item.getDisplayString();
		}
	}

	/**
	 * Create all builtin CDS items for the given item set.
	 */
	public static void addBuiltinItems(IItemSet itemSet) {
		// One change data instance serves all builtins; hasInverse, hasType and hasSubType are
		// handled first, and since createCdsBuiltin skips existing items, the later loop does not
		// create them again.
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now(AUTHOR_SYSTEM,
		        "builtin-cds");
		createCdsBuiltin(CdsId.hasInverse, itemSet, changeData);
		createCdsBuiltin(CdsId.hasType, itemSet, changeData);
		createCdsBuiltin(CdsId.hasSubType, itemSet, changeData);
		for(CdsId cdsId : CdsId.values()) {
			createCdsBuiltin(cdsId, itemSet, changeData);
		}
	}

	/**
	 * Please run addBuiltinItems() for the given item set first, then this method.
	 */
	public static void addCdsAxioms(IItemSet itemSet) {
		log.info("Adding CDS axioms");
		// Each axiom is passed to the adapter with the delete-protected attribute set true,
		// AUTHOR_SYSTEM and "InfModelXy".
		Map<XId, XValue> attributes = new HashMap<XId, XValue>();
		attributes.put(VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED, XV.toValue(true));
		ItemSetRemovableTripleSinkAdapter adapter = ItemSetRemovableTripleSinkAdapter.create(
		        itemSet, AUTHOR_SYSTEM, "InfModelXy", attributes);
		CDS.INSTANCE.addAxiomaticTriples(adapter);
		log.info("Done adding CDS axioms ----------------------------------------------------------------------");
	}

	public static void addCdsAxioms(ITripleIndex<XId, XId, XId> tripleIndex) {
		log.info("Adding CDS axioms to tripleIndex");
		// Writes the axioms straight into the triple index, with no change data or attributes.
		CDS.INSTANCE.addAxiomaticTriples(tripleIndex);
		log.info("Done adding CDS axioms ----------------------------------------------------------------------");
	}

	public static void deleteBuiltinItems(IItemSet itemSet) {

		Set<XId> found = new HashSet<XId>();

		// Ids are collected first and deleted in a second pass, so the item set is not modified
		// while its iterator is open.
		Iterator<XId> entityIt = itemSet.iterator();
		while(entityIt.hasNext()) {
			XId id = entityIt.next();
			IEntity entity = itemSet.getEntityById(id);
			IChangeData changeData = entity.getChangeData();
			String createdBy = changeData.getCreatedBy();
			// Assumes every entity has a non-null creator in its change data.
			if(createdBy.equals(AUTHOR_SYSTEM)) {
				found.add(id);
			}
		}

		IChangeData cd = ChangeDatas.createWithLastModifiedDate_Now(AUTHOR_SYSTEM, "ItemSets-deleteBuiltins");
		for(XId id : found) {
			deleteEntity(itemSet, id, cd);
		}
	}

	private static void createCdsBuiltin(CdsId cdsId, IItemSet itemSet, IChangeData changeData) {

		assert itemSet != null;

		XId id = CDS.getXId(cdsId);
		String content = cdsId.getLabel();

		// dont overwrite existing build-ins
		IItem item = itemSet.getItemById(id);
		// An existing item returns early, so it gets neither the delete protection nor the type
		// statement below.
		if(item == null) {
			item = ItemSets.createItemWithStringContent(itemSet, id, content, changeData);
		} else {
			return;
		}
		Items.setIsDeleteProtected(item, true);

		if(cdsId.isRelation()) {

			XId relId = id;
			XId hasType = CDS.INSTANCE.hasType;
			XId typeRelation = CDS.INSTANCE.type_relation;

			// The statement id is derived from the triple itself, so the builtin type statement
			// always gets the same id for a given relation.
			XId stmtId = CUtils.combine(relId, hasType, typeRelation);

			itemSet.createAndAddStatement(stmtId, relId, hasType, typeRelation, changeData);
		}
	}

	public static void replaceItemId(IItemSet itemSet, XId oldId, XId newId) {

		long now = TimeProvider.getCurrentTimeInMillis();
		IChangeData changeDataNow = ChangeDatas.createWithLastModifiedDate_Now(AUTHOR_SYSTEM, "replaceItemId");

		IItem oldItem = itemSet.getItemById(oldId);
		if(oldItem == null) {
			return;
		}
		ChangeDataImpl changeData = ChangeDatas.clone(oldItem.getChangeData());
		changeData.setLastModifiedUTC(now);
		IItem newItem = itemSet.getOrCreateAndAddItem(newId, oldItem.getChangeData());
		Attributes.copyAttributes(oldItem, newItem);
		CBrowserRenderableContent content = oldItem.getContent();
		// Content is copied only when it holds a value, and is dated now rather than with its old
		// date.
		if(content.getContentValue() != null) {
			newItem.getWritableContent().setContent(content, now);
		}

		// copy properties
		Set<IProperty> props = itemSet.getPropertiesFor(oldId, null);
		for(IProperty p : props) {
			// Copied properties get fresh unique ids too: the item set refuses a second property
			// under an id that the old source still holds.
			itemSet.createAndAddProperty(XX.createUniqueId(), newId, p.getPropertyKey(),
			        p.getPropertyValue(), ChangeDatas.cloneLastModifiedNow(p.getChangeData()));
		}

		// copy statements (source)
		Set<IStatement> oxx = itemSet.getStatementsFor(oldId, null, null);
		for(IStatement stmt : oxx) {
			CTriple t = stmt.getTriple();
			// Copied statements get fresh unique ids, as copied properties do, so an old and a
			// new statement never share an id.
			itemSet.createAndAddStatement(XX.createUniqueId(), newId, t.p(), t.o(),
			        ChangeDatas.cloneLastModifiedNow(stmt.getChangeData()));
		}

		// copy statements (predicate)
		Set<IStatement> xox = itemSet.getStatementsFor(null, oldId, null);
		for(IStatement stmt : xox) {
			CTriple t = stmt.getTriple();
			// Statements using the old id as predicate are recreated with the new id in that
			// position.
			itemSet.createAndAddStatement(XX.createUniqueId(), t.s(), newId, t.o(),
			        ChangeDatas.cloneLastModifiedNow(stmt.getChangeData()));
		}

		// copy statements (object)
		Set<IStatement> xxo = itemSet.getStatementsFor(null, null, oldId);
		for(IStatement stmt : xxo) {
			CTriple t = stmt.getTriple();
			itemSet.createAndAddStatement(XX.createUniqueId(), t.s(), t.p(), newId,
			        ChangeDatas.cloneLastModifiedNow(stmt.getChangeData()));
		}

		// The old id is removed only after all copies exist, taking its remaining properties and
		// statements with it.
		deleteItemId(itemSet, oldId, changeDataNow);
	}

	/**
	 * Deletes properties first, then statements with the id as subject, predicate and object, and
	 * the item itself last, all with the same change data.
	 */
	public static void deleteItemId(IItemSet itemSet, XId itemId, IChangeData changeData) {

		// delete properties
		Set<IProperty> props = itemSet.getPropertiesFor(itemId, null);
		for(IProperty p : props) {
			itemSet.deleteProperty(p.getId(), changeData);
		}

		// delete statements (source)
		Set<IStatement> oxx = itemSet.getStatementsFor(itemId, null, null);
		for(IStatement stmt : oxx) {
			itemSet.deleteStatement(stmt.getId(), changeData);
		}

		// delete statements (predicate)
		Set<IStatement> xox = itemSet.getStatementsFor(null, itemId, null);
		for(IStatement stmt : xox) {
			itemSet.deleteStatement(stmt.getId(), changeData);
		}

		// delete statements (object)
		Set<IStatement> xxo = itemSet.getStatementsFor(null, null, itemId);
		for(IStatement stmt : xxo) {
			itemSet.deleteStatement(stmt.getId(), changeData);
		}

		itemSet.deleteItem(itemId, changeData);
	}

}
