/*
 * Static helpers that read and change a knowledge base made of a base item set and an inferred
 * triple model, reached through IMyBase. Lookups of types, supertypes, inverses and related items
 * mostly query the inferred model, while a few steps check the base item set's triple index
 * directly to leave out inferred triples. Property maps are built by layering: values put later in
 * a shared HashMap override earlier ones, so the call order sets precedence. Name-based lookup and
 * creation go through CanonicalName and the name index, and new items get ids chosen from the
 * canonical name.
 */
package de.dalsano.mybase.model;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.mybase.model.api.IContentService;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.VocabularyMyBase;
import de.dalsano.mybase.model.api.render.RelatedItems;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.mybase.model.names.IdManager;
import de.dalsano.mybase.model.search.SearchEngine;
import de.dalsano.textsearch.Match;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;
import de.dalsano.vocabulary.VocabularyTerm;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.index.ITripleSource;
import org.xydra.index.impl.CountingMap;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.TripleProjection;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class MyBases {

	private static final Logger log = LoggerFactory.getLogger(MyBases.class);

	/**
	 * @param itemSet
	 * @param service
	 */
	public static void addMetadata(IItemSet itemSet, IContentService service) {

		XId serviceId = service.getId();

		IChangeData changeData = ChangeDatas.createWithCreationDate_Now(ItemSets.AUTHOR_SYSTEM, "MyBases.addMetadata via "
		        + service.getId());

		String contentString = service.getId().toString();
		IItem item = itemSet.getOrCreateAndAddItem(serviceId, changeData);
		XValue contentValue = XV.toValue(contentString);
		item.getWritableContent().setContent(contentValue,
				ChangeDatas.getLastCreationOrModifiedDate(changeData));

		Vocabulary voc = service.getVocabulary();
		XIdSetValue usedTerms = null;
		for (VocabularyTerm term : voc.terms()) {
			// Records each vocabulary term of the service on the item under PROP_USES_PROPERTY, all
			// in one id set, since each setAttribute replaces the value on that key.
			usedTerms = usedTerms == null ? XV.toIdSetValue(term.id()) : usedTerms.add(term.id());
			item.setAttribute(VocabularyMyBase.PROP_USES_PROPERTY, usedTerms);
		}
	}

	/**
	 * Walks each given item's inferred triples and collects their predicates, de-duplicated per
	 * item and again in the set across items, leaving out ids in VocabularyMyBase._VOC.
	 */
	public static Set<XId> getUsedRelationsAndProperties(final IMyBase myBase, final Iterator<XId> itemIds) {
		Set<XId> usedPredicates = new HashSet<XId>();

		while (itemIds.hasNext()) {
			XId s = itemIds.next();
			IItem item = myBase.itemSet().getItemById(s);
			assert item != null : "found no item with id='" + s + "'";
			Iterator<ITriple<XId, XId, XId>> resIt = myBase.infModel().getTriples(s, null, null);

			Iterator<XId> usedRelOrPropIdsIt = Iterators.distinct(TripleProjection.p(resIt));
			Iterator<XId> nonBuiltin = Iterators.filter(usedRelOrPropIdsIt, new IFilter<XId>() {
				@Override
				public boolean matches(XId id) {
					return !isBuiltin(id);
				}

			});
			Iterators.addAll(nonBuiltin, usedPredicates);
		}

		return usedPredicates;
	}

	protected static boolean isBuiltin(XId id) {
		if (VocabularyMyBase._VOC.contains(id)) {
			return true;
		}
		return false;
	}

	/**
	 * The limit is applied to the hasTarget objects before sorting, so with more targets than the
	 * limit the sorted list holds only those first returned by the inferred model.
	 */
	public static List<IItem> forwardlinks(IMyBase myBase, XId itemId, int limit) {
		assert itemId != null;
		Iterator<ITriple<XId, XId, XId>> it = myBase.infModel().getTriples(itemId, CDS.INSTANCE.hasTarget, null);
		Iterator<XId> resIt = Iterators.maybeLimit(TripleProjection.o(it), limit);
		return ItemSets.sortByContent(ItemSets.toItems(myBase.itemSet(), resIt));
	}

	public static List<Match<XId>> searchSubitems(IMyBase myBase, String prefix, int maxResults,
	        IFilter<XId> optionalFilter) {
		// The same flag is passed for both case arguments of the starts-with filter, so matching
		// ignores case in both respects.
		boolean caseMatters = false;
		return myBase.searchEngine().searchItemsAutocomplete(prefix, maxResults,
		        myBase.searchEngine().createFilterStartsWith(prefix, caseMatters, caseMatters), optionalFilter);
	}

	/**
	 * Returns null when the name index finds no item id; an ambiguous name surfaces as the
	 * exception from getItemIdByName.
	 */
	public static IItem getItemByName(IMyBase myBase, String name) throws AmbiguousNameException {
		XId itemId = getItemIdByName(myBase, name);
		if (itemId == null)
			return null;
		return myBase.itemSet().getItemById(itemId);
	}

	public static XId getItemIdByName(IMyBase myBase, String name) throws AmbiguousNameException {
		assert name != null;
		CanonicalName cn = CanonicalName.create(name);
		return myBase.nameIndex().searchSingleItemIdByName(cn, myBase.contentResolver());
	}

	/**
	 * Unlike getItemIdByName, this never fails on ambiguity and returns every matching id, or an
	 * empty set.
	 */
	public static Set<XId> getItemIdsByName(IMyBase myBase, String name) {
		assert name != null;
		CanonicalName cn = CanonicalName.create(name);
		return Iterators.toSet(myBase.nameIndex().searchItemIdsByName(cn, myBase.contentResolver()));
	}

	/**
	 * Collects related items in three passes: stated statements from the base item set, inferred
	 * forward triples, and inferred triples pointing back at the item via the relation's single
	 * inverse.
	 */
	public static RelatedItems getRelatedItems(IMyBase myBase, IItem item, XId relationId) {
		RelatedItems relatedItems = new RelatedItems();
		// iterate over base items

		// use base itemSet to ensure this does not take infinity
		Set<IStatement> statements = myBase.itemSet().getStatementsFor(item.getId(), relationId, null);
		for (IStatement stmt : statements) {
			relatedItems.indexBaseStatement(stmt.getTriple().p(), stmt.getTriple().o());
		}

		// TODO unify with the loop above!? see that we get some results,
		// otherwise the sorting below would become more complicated

		// iterate over inferred items
		Iterator<ITriple<XId, XId, XId>> infIt = myBase.infModel().getTriples(item.getId(), relationId, null);
		while (infIt.hasNext()) {
			ITriple<XId, XId, XId> triple = infIt.next();

			// Skips self-links and triples already covered by a more specific sub-relation, so
			// only the most specific relation is indexed.
			if (!triple.o().equals(item.getId())) {
				if (!containsSubTypeTriple(myBase, triple, myBase.infModel())) {
					relatedItems.indexInfd(triple.p(), triple.o(), false);
				}
			}
		}

		// TODO unify 2 loops above?

		// iterate links backwards
		boolean searchBackwards = true;
		XId inverseRelationId = null;
		// With a null relationId the backward query keeps a null predicate and matches every
		// inferred triple whose object is the item; with a relation that has zero or several
		// inverses the backward pass is skipped.
		if (relationId != null) {
			inverseRelationId = getSingleInverse(myBase, relationId);
			if (inverseRelationId == null) {
				searchBackwards = false;
			}
		}
		if (searchBackwards) {
			Iterator<ITriple<XId, XId, XId>> infItBackwards = myBase.infModel().getTriples(null, inverseRelationId,
			        item.getId());
			while (infItBackwards.hasNext()) {
				ITriple<XId, XId, XId> triple = infItBackwards.next();
				if (!triple.s().equals(item.getId())) {
					if (!containsSubTypeTriple(myBase, triple, myBase.infModel())) {
						relatedItems.indexInfd(triple.p(), triple.s(), true);
					}
				}
			}
		}

		return relatedItems;
	}

	/**
	 * For a triple (s, p, o), looks up each q with p hasSubType q in the inferred model and
	 * reports true if tripleSource also holds (s, q, o). Example: if p = relatedTo has subtype q =
	 * parentOf and the source holds (a, parentOf, b), then (a, relatedTo, b) yields true.
	 */
	public static boolean containsSubTypeTriple(IMyBase myBase, ITriple<XId, XId, XId> triple,
	        ITripleSource<XId, XId, XId> tripleSource) {
		Iterator<XId> it = TripleProjection.o(myBase.infModel().getTriples(triple.p(), CDS.INSTANCE.hasSubType, null));
		while (it.hasNext()) {
			XId subRel = it.next();
			if (tripleSource.contains(triple.s(), subRel, triple.o())) {
				return true;
			}
		}
		return false;
	}

	public static List<Match<XId>> searchItemsAutocomplete(IMyBase myBase, String prefixQuery, int maxResults,
	        IFilter<XId> optionalPreferredFilter) {
		assert myBase != null : "myBase is null";
		assert prefixQuery != null;
		SearchEngine searchEngine = myBase.searchEngine();

		String queryPhrase;
		// A blank prefix or a lone "*" turns into an empty query phrase, which is passed on as a
		// request for unfiltered results.
		if (prefixQuery.trim().equals("") || prefixQuery.equals("*")) {
			queryPhrase = "";
		} else {
			queryPhrase = prefixQuery;
		}

		return searchEngine.searchItemsAutocomplete(queryPhrase, maxResults, null, optionalPreferredFilter);
	}

	/**
	 * An existing item keeps its id and only has its content replaced by the name, dated with the
	 * change data's last creation or modification date.
	 */
	public static IItem getOrCreateNameItemWithId(IMyBase myBase, XId id, String name, IChangeData changeData) {
		IItem item = myBase.itemSet().getItemById(id);
		if (item == null) {
			item = ItemSets.createItemWithStringContent(myBase.itemSet(), id, name, changeData);
		} else {
			Items.setContentString(item, name, ChangeDatas.getLastCreationOrModifiedDate(changeData));
		}
		return item;
	}

	public static Iterator<XId> get_S_hasType_X__inf(IMyBase myBase, XId itemId) {
		return TripleProjection.o(myBase.infModel().getTriples(itemId, CDS.INSTANCE.hasType, null));
	}

	/**
	 * Returns all existing and inferred properties, super-properties,
	 * supertypes+super-properties, supertypes+super-supertypes+super-properties
	 * etc. Note that there can be more than one type items.
	 * 
	 * @param myBase
	 * @param itemId
	 * @param typeInheritance
	 * @return map of properties merged for all types and super-types
	 */
	public static Map<XId, XValue> getPropertiesAsMap(IMyBase myBase, XId itemId, boolean typeInheritance) {

		Map<XId, XValue> map = new HashMap<XId, XValue>();

		// get properties of the types and their super-types
		putAllPropertiesWithTypeInheritanceSupers(myBase, itemId, map, typeInheritance);

		// get properties of the item's own super-types
		if (typeInheritance) {
			putAllPropertiesFromSuperTypes(myBase, itemId, map, typeInheritance);
		}

		// get properties of item itself
		IItem item = myBase.itemSet().getItemById(itemId);
		if (item != null) {
			map.putAll(Items.getPropertiesAsMap(item));
		}

		return map;
	}

	/**
	 * Get the attributes of the given item plus the attributes of its types
	 * (if typeInheritance is set).
	 * 
	 * @param myBase
	 * @param itemId
	 * @param typeInheritance
	 *            whether attributes of the types are included
	 * @return a Map<XId,XValue>
	 */
	public static Map<XId, XValue> getAttributesAsMap(IMyBase myBase, XId itemId, boolean typeInheritance) {

		IItem item = myBase.itemSet().getItemById(itemId);
		return getAttributesAsMap(myBase, item, typeInheritance);
	}

	/**
	 * Get the attributes of the given item plus the attributes of its types
	 * (if typeInheritance is set).
	 * 
	 * @param myBase
	 * 
	 * @param item
	 * @param typeInheritance
	 *            whether attributes of the types are included
	 * @return a Map<XId,XValue>
	 */
	public static Map<XId, XValue> getAttributesAsMap(IMyBase myBase, IItem item, boolean typeInheritance) {
		Map<XId, XValue> map = new HashMap<XId, XValue>();

		if (item != null) {
			// Types come from the inferred model, so inferred hasType links also contribute
			// attributes.
			if (typeInheritance) {
				Iterator<ITriple<XId, XId, XId>> typeIt = myBase.infModel().getTriples(item.getId(),
				        CDS.INSTANCE.hasType, null);
				Iterator<XId> it = TripleProjection.o(typeIt);
				while (it.hasNext()) {
					XId typeItemId = it.next();
					// Each type contributes only its own attributes, one level with no further
					// inheritance.
					map.putAll(getAttributesAsMap(myBase, typeItemId, false));
				}
			}

			// The item's own attributes go in last, so on a shared key they override its types'.
			map.putAll(Items.getAttributesAsMap(item));
		} // else: ignore non-existing itemId silently

		return map;
	}

	/**
	 * The flag counts as set only when the value's string form is exactly "true"; a missing key or
	 * any other value gives false.
	 */
	public static boolean hasInheritedFlag(IMyBase myBase, XId itemId, XId propertyId) {
		XValue v = getPropertiesAsMap(myBase, itemId, false).get(propertyId);
		if (v != null) {
			if (v.toString().equals("true")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Zero inverses give null, exactly one gives that id, and two or more log a warning and also
	 * give null, so callers cannot tell the no-inverse case from the ambiguous one.
	 */
	public static XId getSingleInverse(IMyBase myBase, XId relId) {
		Iterator<ITriple<XId, XId, XId>> it = myBase.infModel().getTriples(relId, CDS.INSTANCE.hasInverse, null);
		if (it.hasNext()) {
			XId inverseRel = it.next().o();
			if (it.hasNext()) {
				log.warn("Found multiple inverse relations for '" + relId + "'");
				return null;
			} else {
				return inverseRel;
			}
		}
		return null;
	}

	/**
	 * For each inferred type of itemId, fills the map deepest first: properties reached by
	 * recursing on the type's direct supertypes, then those supertypes' own non-level properties
	 * (or Top's when there are none or inheritance is off), and last the type's own non-level
	 * properties. Example: item X of type T where T hasSuperType S puts S's values first and T's
	 * last, so T wins on a shared key.
	 */
	public static void putAllPropertiesWithTypeInheritanceSupers(IMyBase myBase, XId itemId, Map<XId, XValue> map,
	        boolean typeInheritance) {

		Iterator<XId> typeIt = get_S_hasType_X__inf(myBase, itemId);

		while (typeIt.hasNext()) {

			XId typeId = typeIt.next();

			// get super-types and recursively pull their super-types and
			// properties
			Iterator<XId> superTypeIt = getSuperTypesWithInverseWithoutInference(myBase.itemSet(), myBase.infModel(),
			        typeId);
			List<XId> superTypes = Iterators.toList(superTypeIt);
			// Removing itemId from its types' supertypes keeps the recursion below from coming
			// straight back to the item it started from.
			while (superTypes.contains(itemId)) {
				superTypes.remove(itemId);
			}
			assert !superTypes.contains(itemId);

			if (!superTypes.isEmpty() && typeInheritance) {

				// TODO make ordering of super-types explicit and reliable

				Collections.sort(superTypes);
				for (XId superTypeId : superTypes) {
					putAllPropertiesWithTypeInheritanceSupers(myBase, superTypeId, map, typeInheritance);
				}

				// get properties of super-type itself (without following
				// super-type links recursively)
				for (XId superTypeId : superTypes) {
					propagateProperties(myBase.itemSet(), superTypeId, map, false);
				}

			} else {
				// fall back to the properties of Top
				XId topId = Base.toId("Top");
				propagateProperties(myBase.itemSet(), topId, map, false);
			}

			// properties of the type itself override those of its super-types
			propagateProperties(myBase.itemSet(), typeId, map, false);
		}
	}

	/**
	 * Starts from the item's own direct supertypes instead of its types, and copies their level
	 * properties too (true for copyLevelProperties), while properties pulled in through recursion
	 * still drop level properties.
	 */
	public static void putAllPropertiesFromSuperTypes(IMyBase myBase, XId itemId, Map<XId, XValue> map,
	        boolean typeInheritance) {

		Iterator<XId> superTypeIt = getSuperTypesWithInverseWithoutInference(myBase.itemSet(), myBase.infModel(), itemId);
		List<XId> list = Iterators.toList(superTypeIt);
		Collections.sort(list);

		for (XId superTypeId : list) {
			putAllPropertiesWithTypeInheritanceSupers(myBase, superTypeId, map, typeInheritance);
		}

		// get properties of super-type itself (without following super-type
		// links recursively)
		for (XId superTypeId : list) {
			propagateProperties(myBase.itemSet(), superTypeId, map, true);
		}
	}

	/**
	 * Combines the item's stated hasSuperType targets with every s for which s hasSubType item is
	 * stated, so a link written in either direction counts; an id stated both ways is returned
	 * twice. A missing item gives an empty iterator.
	 */
	private static Iterator<XId> getSuperTypesWithInverseWithoutInference(IItemSet itemSet, IInfModel infModel,
	        XId itemId) {
		IItem item = itemSet.getItemById(itemId);
		if (item == null) {
			return Iterators.none();
		}

		// need to avoid to find inferred triples here!
		Iterator<XId> backwardIt = Iterators.filter(
		        TripleProjection.s(infModel.getTriples(null, CDS.INSTANCE.hasSubType, itemId)), new IFilter<XId>() {
			        @Override
			        public boolean matches(XId s) {
				        // Keeps only subjects whose hasSubType link exists in the base item set's
				        // triple index, dropping triples the inference produced.
				        return itemSet.getTripleIndex().contains(s, CDS.INSTANCE.hasSubType, itemId);
			        }
		        });

		return Iterators.concat(item.getRelatedBy(CDS.INSTANCE.hasSuperType), backwardIt);
	}

	/**
	 * Builds a plain-text dump: the item's relations with their targets, its own attributes, and
	 * then the merged property map without type inheritance, sorted by key so the output order is
	 * stable.
	 */
	public static StringBuilder toDebugString(IMyBase myBase, XId itemId) {

		StringBuilder b = new StringBuilder();

		final String lineEnd = "\n";

		IItem item = myBase.itemSet().getItemById(itemId);
		if (item == null) {
			b.append("Item '" + itemId + "' is null");
		} else {
			b.append("! item id='" + itemId + "'" + lineEnd);

			Iterator<XId> relIt = item.relations();
			while (relIt.hasNext()) {
				XId relId = relIt.next();
				b.append("relation '" + relId + "'" + lineEnd);
				Iterator<XId> targetIt = item.getRelatedBy(relId);
				while (targetIt.hasNext()) {
					XId targetId = targetIt.next();
					b.append("* target '" + targetId + "'" + lineEnd);
				}
			}

			b.append("attributes" + lineEnd);
			Iterator<XId> attIt = item.attributes();
			while (attIt.hasNext()) {
				XId attId = attIt.next();
				XValue value = item.getAttribute(attId);
				b.append("* attribute '" + attId + "' = '" + Items.toDebugString(value) + "'" + lineEnd);
			}

			b.append("inhertied attributes" + lineEnd);
			Map<XId, XValue> map = getPropertiesAsMap(myBase, itemId, false);
			SortedMap<XId, XValue> sortedMap = new TreeMap<XId, XValue>();
			sortedMap.putAll(map);
			for (Map.Entry<XId, XValue> e : sortedMap.entrySet()) {
				b.append("* attribute '" + e.getKey() + "' = '" + Items.toDebugString(e.getValue()) + "'" + lineEnd);
			}
		}
		return b;
	}

	/**
	 * Copies the type item's properties into the map, replacing existing keys; a missing type item
	 * adds nothing. With copyLevelProperties false, properties whose id has the "level" modifier
	 * stay on that type and are not passed down.
	 */
	private static void propagateProperties(IItemSet itemSet, XId typeId, Map<XId, XValue> map,
	        boolean copyLevelProperties) {
		IItem typeItem = itemSet.getItemById(typeId);

		if (typeItem != null) {
			Map<XId, XValue> typePropertyMap = Items.getPropertiesAsMap(typeItem);
			for (Map.Entry<XId, XValue> e : typePropertyMap.entrySet()) {
				XId propId = e.getKey();
				if (copyLevelProperties == false) {
					// only propagate values down the hierarchy if they're not
					// marked as "level" property
					boolean isLevelProp = Vocabularies.containsModifier(propId, "level");
					if (isLevelProp) {
						continue;
					}
				}
				map.put(propId, e.getValue());
			}
		}
	}

	/**
	 * Requires the name index to be in the computed or updating state. One match returns the
	 * existing item, several throw AmbiguousNameException, and none creates a new item; the id
	 * iterator is closed on each of these paths.
	 */
	public static IItem getOrCreateNameItem(final IMyBase myBase, final String name, IChangeData changeData)
	        throws AmbiguousNameException {

		assert name != null;
		myBase.indexManager().getIndexState(myBase.nameIndex()).assertIs_computed_updating(true, true);

		CanonicalName canonicalName = CanonicalName.create(name);

		// The canonical form must keep at least one character, since an empty canonical name could
		// not be matched or turned into an id.
		assert canonicalName.getCanonical(false).length() > 0 : "Name gets shortened too much '" + name + "'";

		// find item or id by name
		ClosableIterator<XId> itemIdIts = myBase.nameIndex().searchItemIdsByName(canonicalName,
		        myBase.contentResolver());

		IItem item;
		if (itemIdIts.hasNext()) {
			// if such item exists, return it
			XId usedId = itemIdIts.next();
			if (itemIdIts.hasNext()) {
				itemIdIts.close();
				throw new AmbiguousNameException(canonicalName);
			}
			itemIdIts.close();

			item = myBase.itemSet().getItemById(usedId);
			assert item != null : "found no item with name '" + name + "', itemId='" + usedId + "'";
		}
		// otherwise create it & return it
		else {
			itemIdIts.close();
			item = createNameItem(myBase.itemSet(), canonicalName, changeData);
		}

		return item;
	}

	/**
	 * Refuses to create a second item under a name the index already knows, throwing
	 * IllegalStateException instead of reusing it.
	 */
	public static IItem createNameItem(IMyBase myBase, String name, IChangeData changeData)
	        throws IllegalStateException {

		CanonicalName canonicalName = CanonicalName.create(name);
		if (myBase.nameIndex().hasItemsWithName(canonicalName, myBase.contentResolver())) {
			throw new IllegalStateException("Name '" + name + "' is already used");
		}
		return createNameItem(myBase.itemSet(), canonicalName, changeData);
	}

	private static IItem createNameItem(IItemSet itemSet, CanonicalName canonicalName, IChangeData changeData) {

		boolean forceLowercase = true;

		// Asks IdManager for an id derived from the canonical name that the item set does not use
		// yet; the item's content is the canonical name's getName() form.
		XId id = IdManager.createNotYetUsedPrettyNiceId(itemSet, canonicalName, true);
		IItem item = ItemSets.createItemWithStringContent(itemSet, id, canonicalName.getName(), changeData);

		return item;
	}

	public static void addBuiltins(IMyBase myBase, IoProgressReporter iop) {
		iop.reportProgress("Adding built-in CDS items");
		myBase.addBuiltInsToItemSet(iop);

		// Records the elapsed time under the step label and restarts the clock for the next step,
		// so this must follow the built-in insertion.
		iop.getClock().stopAndStart("step-addBuiltins-itemSet");
	}

	/**
	 * Counts inferred hasType triples per type object. Example: (a hasType T), (b hasType T), (c
	 * hasType U) give T -> 2 and U -> 1.
	 */
	public static Map<XId, Integer> getTypeUsageCounts(final IMyBase myBase) {
		Iterator<ITriple<XId, XId, XId>> it = myBase.infModel().getTriples(null, CDS.INSTANCE.hasType, null);
		CountingMap<XId> cm = new CountingMap<XId>();
		while (it.hasNext()) {
			ITriple<XId, XId, XId> triple = it.next();
			cm.index(triple.o());
		}
		return CountingMap.toHashMap(cm);
	}

	/**
	 * The inverse relations of the given relation.
	 */
	public static Iterator<XId> getInverses(final IMyBase myBase, XId p) {
		Iterator<ITriple<XId, XId, XId>> invIt = myBase.infModel().getTriples(p, CDS.INSTANCE.hasInverse, null);
		return TripleProjection.o(invIt);
	}

	/**
	 * For a triple (s, p, o), yields for each inverse q of p the reversed triple (o, q, s) plus
	 * (o, q', s) for each inferred supertype q' of q, followed by (s, p', o) for each inferred
	 * supertype p' of p. The input triple itself is not included. Example: p = childOf with
	 * inverse parentOf, and parentOf a subtype of relatedTo, yields (o, parentOf, s) and (o,
	 * relatedTo, s).
	 */
	public static Iterator<ITriple<XId, XId, XId>> getSuperAndInverseTriples(final XId s, final XId p, final XId o,
	        final IMyBase myBase) {
		Iterator<XId> invIt = getInverses(myBase, p);
		// Without any inverse, only the supertype triples of p itself are returned.
		if (invIt.hasNext()) {
			Iterator<ITriple<XId, XId, XId>> invSuperIt = Iterators.cascade(invIt,
			        new ITransformer<XId, Iterator<ITriple<XId, XId, XId>>>() {

				        @Override
				        public Iterator<ITriple<XId, XId, XId>> transform(XId pInv) {
					        Iterator<ITriple<XId, XId, XId>> inverseTripleIt = Iterators
					                .forOne(new KeyKeyEntryTuple<XId, XId, XId>(o, pInv, s));
					        Iterator<ITriple<XId, XId, XId>> invSuperOnlyIt = getSuperTriples(o, pInv, s, myBase);
					        return Iterators.concat(inverseTripleIt, invSuperOnlyIt);
				        }
			        });
			return Iterators.concat(invSuperIt, getSuperTriples(s, p, o, myBase));
		} else {
			return getSuperTriples(s, p, o, myBase);
		}
	}

	/**
	 * Keeps s and o and swaps in each inferred supertype of p; the triples are built lazily as the
	 * iterator is read.
	 */
	public static Iterator<ITriple<XId, XId, XId>> getSuperTriples(final XId s, final XId p, final XId o,
	        final IMyBase myBase) {
		Iterator<XId> superRelIt = get_S_hasSuperType_X__inf(myBase, p);
		return Iterators.transform(superRelIt, new ITransformer<XId, ITriple<XId, XId, XId>>() {
			@Override
			public ITriple<XId, XId, XId> transform(XId superP) {
				return new KeyKeyEntryTuple<XId, XId, XId>(s, superP, o);
			}
		});
	}

	/**
	 * Returns the objects of the inferred triples (p, hasSuperType, x), which include inferred
	 * supertypes as well as stated ones.
	 */
	public static Iterator<XId> get_S_hasSuperType_X__inf(final IMyBase myBase, XId p) {
		Iterator<ITriple<XId, XId, XId>> superIt = myBase.infModel().getTriples(p, CDS.INSTANCE.hasSuperType, null);
		return TripleProjection.o(superIt);
	}
}
