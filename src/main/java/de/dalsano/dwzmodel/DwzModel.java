/*
 * Static helpers over the knowledge base that ModuleManager holds: autocomplete and subitem
 * search, tag-cloud frequency counting, two-pass wiki link parsing, removal and renaming of
 * obsolete ids, file-format lists, and HTML link rendering for items, properties, statements and
 * plain values. Most methods fetch the base anew through getMyBase, so they rely on ModuleManager
 * already holding one; bootForTests sets up test configuration and boots it, and shutdownInTests
 * resets ModuleManager and the environment. Search and tag-cloud reads take read locks from
 * ModuleManager for the components they touch and release them in finally blocks. getTagCloud
 * calls measure three times with different flags and renders each result through toLink, which
 * picks the item, property or statement overload by the kind of entity found.
 */
package de.dalsano.dwzmodel;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.KnownKgifExporter;
import com.valtevex.kgif.io.common.KnownKgifImporter;
import com.valtevex.kgif.io.rdf.RdfCommon;
import com.google.common.collect.Sets;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IItemSource;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.IFacet;
import de.dalsano.kfacet.KFacets;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.kfacet.impl.wiki.WikiRender;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.Labeler;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.names.IdManager;
import de.dalsano.mybase.model.search.SearchEngines;
import de.dalsano.tagcloud.Frequency;
import de.dalsano.texthtml.css.CssTool;
import de.dalsano.texthtml.text.JspWikiSyntax;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.compare.LexicographicContentComperator;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.vocabulary.Vocabularies;
import de.dalsano.vocabulary.Vocabulary;
import de.dalsano.vocabulary.VocabularyTerm;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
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
import org.xydra.base.value.XValue;
import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.index.impl.IntegerRange;
import org.xydra.index.impl.TripleUtils;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.impl.universal.UniversalLogger;
import org.xydra.restless.ProgressManager;
import org.xydra.sharedutils.XyAssert;

/**
 * Conveniance helper and access methods using {@link #getMyBase()}.
 */
@RequireConf("knowledgeFileRootDir")
public class DwzModel {

	/**
	 * Each char is used as a one-character prefix by autocompletePrefetchMatches; with 46 chars
	 * and 40 results each, a prefetch gathers at most 1840 matches before duplicates collapse.
	 */
	public static final char[] PREFETCH_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789_.-+#äöü!?".toCharArray();

	private static final Logger log = LoggerFactory.getLogger(DwzModel.class);

	/**
	 * @param prefix
	 * @param resultCount
	 * @param prioritizedFilter
	 * @return a list of at most <code>resultCount</code> matches
	 */
	public static List<Match<XId>> autocompleteMatches(final String prefix, final int resultCount,
	        final IFilter<XId> prioritizedFilter) {
		assert prefix != null;
		try {
			// The read lock is taken on the lock object for both SearchEngine and TripleStats, and
			// the finally block releases the lock object for the same pair, so search and
			// statistics stay readable together for the whole search.
			ModuleManager.get().locks(MyBaseComponent.SearchEngine, MyBaseComponent.TripleStats).readLock().lock();
			IMyBase myBase = ModuleManager.get().getMyBase();
			// At most resultCount matches are returned; prioritizedFilter is passed on to the
			// search unchanged.
			return MyBases.searchItemsAutocomplete(myBase, prefix, resultCount, prioritizedFilter);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.SearchEngine, MyBaseComponent.TripleStats).readLock().unlock();
		}
	}

	/**
	 * Up to 40 suggestions for every char in {@link #PREFETCH_CHARS}
	 * 
	 * @return a set of matches, without duplicates
	 */
	public static Set<Match<XId>> autocompletePrefetchMatches(IFilter<XId> prioritizedFilterOrNull) {
		// A HashSet merges matches that equal each other across different prefixes, so the result
		// can be smaller than 40 times the number of chars.
		Set<Match<XId>> matches = new HashSet<>();
		for (char c : PREFETCH_CHARS) {
			// c + "" turns the char into a one-character prefix; each call takes and releases the
			// lock on its own, so the merged set is not read under one continuous lock.
			matches.addAll(autocompleteMatches(c + "", 40, prioritizedFilterOrNull));
		}
		return matches;
	}

	public static void bootForTests() {
		// Configuration comes first, so the boot below runs with the test defaults and overrides
		// already in place; boot progress goes to the info log.
		configureForTests();
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
		ModuleManager.get().boot(iop);
	}

	/**
	 * @param itemId
	 * @return TRUE for user data.
	 */
	public static boolean canBeDeleted(XId itemId) {
		IItem item = DwzModel.getMyBase().itemSet().getItemById(itemId);
		// An id with no item counts as not deletable, so false covers both built-ins and unknown
		// ids.
		if (item == null) {
			return false;
		}
		return Items.canBeDeleted(item);
	}

	public static void configureForTests() {
		log.info("DWZ model prepare for tests ................");

		UniversalLogger.activate();
		IConfig conf = Env.get().conf();
		// The defaults are written before the two overrides below, so any default for appName or
		// template-inProduction is replaced by the test value.
		new ConfParamsDwzModel().configureDefaults(conf);

		conf.setAs("appName", "dwz-testing");
		conf.setBoolean("template-inProduction", false);

		XyAssert.setEnabled(true);
	}

	/**
	 * Removes the id from the frequency counts entirely; measure uses this to drop registered
	 * relations from the item-name counts.
	 */
	private static void deIndex(XId itemId, Frequency<XId> f) {
		assert itemId != null;
		f.remove(itemId);
	}

	/**
	 * Deletes vocabulary terms, then a fixed list of ids, then renames three ids, all recorded
	 * under one change data created here. For every vocabulary with a namespace, each term is
	 * deleted, except that in the "cds" namespace only terms with the prefix "prop" are deleted
	 * and all others are kept.
	 */
	public static void deleteOldStuff(IMyBase myBase, IoProgressReporter iop) {
		IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("DWZ", "deleteOldStuff");
		Iterator<Vocabulary> it = Vocabularies.iterator();
		while (it.hasNext()) {
			Vocabulary voc = it.next();
			// Vocabularies without a namespace are skipped entirely, and none of their terms are
			// deleted.
			if (voc.getNamespace() == null) {
				continue;
			}
			for (VocabularyTerm term : voc.terms()) {
				XId id = term.id();
				if (voc.getNamespace().equals("cds")) {
					// keep cds terms other than properties
					if (term.getPrefix() == null || !term.getPrefix().equals("prop")) {
						continue;
					}
				}
				ItemSets.deleteEntity(myBase.itemSet(), id, changeData);
			}
		}

		// Fixed ids deleted one by one after the vocabulary pass, using the same change data.
		String[] oldIds = new String[] { "autolink", "wikilink", "wikiword", "url", "contexthidden", "contexthiddenlevel",
				"contextmarkerend", "vocabulary-item-dummy", "vocabulary-rel-hasTerm", "vocabulary-dwz", "vocabulary-cds", "vocabulary-mybase",
				"vocabulary-wiki", "vocabulary-pmodel", "vocabulary-contextgraph", "dwz-prop-camelCased", "dwz-prop-contentLength",
				"dwz-prop-createdBy", "dwz-prop-creationDate", "dwz-prop-lastModified", "dwz-rel-usesProperty", "WikiFacet",
				"jspwiki-prop-jspwikiLastModified", "jspwiki-prop-version", "source-datafile", "source-jspwiki", "sources-prop-indexStats",
				"wiki-prop-autolinkTarget", "wiki-prop-version", "wiki-prop-wikitext", "facet-wiki" };
		for (String s : oldIds) {
			XId id = Base.toId(s);
			ItemSets.deleteEntity(myBase.itemSet(), id, changeData);
		}

		// rename
		log.info("Rename some ids");
		Map<XId, XId> rename = new HashMap<XId, XId>();
		rename.put(Base.toId("cds-rel-type_relation"), Base.toId("cds-item-type_relation"));
		rename.put(Base.toId("cds-rel-type_symmetricRelation"), Base.toId("cds-item-type_symmetricRelation"));
		rename.put(Base.toId("cds-rel-type_transitiveRelation"), Base.toId("cds-item-type_transitiveRelation"));
		// The map goes from old id to new id; here the three cds relation-type ids move from rel
		// to item naming.
		myBase.itemSet().renameIds(rename);

		log.info("Done with delete old stuff");
	}

	public static Collection<IFacet> facets() {
		return KFacets.facets();
	}

	public static IEntity2Href getEntity2Href() {
		IConfig conf = Env.get().conf();
		return conf.resolve(IEntity2Href.class);
	}

	/**
	 * Formats are sorted by FileFormat's natural order. KnownKgifExporter.init() runs before the
	 * check, so each listed format must have an exporter registered by then; the assert runs only
	 * when assertions are enabled.
	 */
	public static List<FileFormat> getExportFileFormatsList() {
		List<FileFormat> list = new ArrayList<FileFormat>();
		list.add(FileFormats.KGIF_1_1_0);
		list.add(RdfCommon.FILEFORMAT_RDF_XML);
		list.add(RdfCommon.FILEFORMAT_RDF_NTRIPLES);
		Collections.sort(list);
		KnownKgifExporter.init();
		for (FileFormat ff : list) {
			assert KnownKgifExporter.isKnownExportFormat(ff) : "you reported '" + ff + "' as export file format, but have not registered an exporter";
		}
		return list;
	}

	public static List<FileFormat> getImportFileFormatsList() {
		List<FileFormat> list = new ArrayList<FileFormat>();
		list.add(FileFormats.KGIF_1_1_0);
		list.add(RdfCommon.FILEFORMAT_RDF_XML);
		list.add(RdfCommon.FILEFORMAT_RDF_NTRIPLES);
		// Every format listed here must have a registered importer, or the assert fails when
		// assertions are enabled; KnownKgifImporter registers them once, when it loads.
		Collections.sort(list);
		for (FileFormat ff : list) {
			assert KnownKgifImporter.isKnownImportFormat(ff) : "you reported '" + ff + "' as import file format, but have not registered an importer";
		}
		return list;
	}

	public static IMyBase getMyBase() {
		return ModuleManager.get().getMyBase();
	}

	public static String getTagCloud(final IMyBase myBase, boolean showBuiltIns, IntegerRange freqRange, final int FREQ_COUNT) {
		StringWriter sw = new StringWriter();
		// Each id in a cloud is rendered as an HTML link with cause app and the CSS class
		// tagcloud-item.
		final ITransformer<XId, String> transformer = new ITransformer<XId, String>() {
			@Override
			public String transform(XId itemId) {
				StringBuilder link = DwzModel.toLink(itemId, ILinkListener.LinkCause.app, "tagcloud-item");
				return link.toString();
			}
		};

		ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().lock();
		try {
			// The three passes over the whole item set run under the read lock, so the counts
			// match the content read below.
			Frequency<XId> fItems = measure(myBase, true, true, false, false, showBuiltIns);
			Frequency<XId> fRels = measure(myBase, false, false, true, false, showBuiltIns);
			Frequency<XId> fProps = measure(myBase, false, false, false, true, showBuiltIns);

			Set<XId> blacklist = Sets.newHashSet();
			boolean caseMatters = false;

			final IItemSet itemSet = myBase.itemSet();
			// Sorts ids by their resolved content, looked up again for every comparison, with
			// TextTool.compare and false as its third argument.
			Comparator<XId> comparator = new Comparator<XId>() {

				@Override
				public int compare(XId aId, XId bId) {
					String a = ItemSets.getContent(itemSet, aId);
					String b = ItemSets.getContent(itemSet, bId);
					return TextTool.compare(a, b, false);
				}
			};

			// items

			sw.write("<h3>Items</h3>");
			// The heading text states whether built-ins were counted, following showBuiltIns.
			sw.write("<p class='about'>All items (" + (showBuiltIns ? "including" : "excluding") + " built-ins" + "), ranked by usage in links</p>");
			// freqRange and FREQ_COUNT are passed unchanged to each of the three clouds; the
			// blacklist is empty, so it excludes no id.
			fItems.writeToTagCloud(sw, freqRange, FREQ_COUNT, blacklist, transformer, comparator);

			// relations
			sw.write("<h3>Relations</h3>");
			sw.write("<p class='about'>All items used as relations (" + (showBuiltIns ? "plus" : "excluding") + " built-in relations"
			        + "), ranked by usage</p>");
			fRels.writeToTagCloud(sw, freqRange, FREQ_COUNT, blacklist, transformer, comparator);

			// properties
			sw.write("<h3>Properties</h3>");
			sw.write("<p class='about'>All used properties, ranked by usage</p>");
			fProps.writeToTagCloud(sw, freqRange, FREQ_COUNT, blacklist, transformer, comparator);

			return sw.toString();
		} catch (IOException e) {
			// Writing to a StringWriter is wrapped into an unchecked exception, so callers do not
			// handle IOException.
			throw new RuntimeException("Error", e);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().unlock();
		}
	}

	protected static WikiFacet getWikiFacet() {
		return ModuleManager.get().getWikiFacet();
	}

	public static String getWikiSource(XId itemId) throws IOException {
		if (itemId == null) {
			return null;
		}
		// An id with no item passes null on to WikiItem.getWikiSource.
		IItem item = getMyBase().itemSet().getItemById(itemId);
		return WikiItem.getWikiSource(item);
	}

	/**
	 * @return the wiki source and its version
	 * @throws IOException
	 */
	public static Pair<String, Long> getWikiSourceAndVersion(XId itemId, int start, int end) throws IOException {
		IItem item = getMyBase().itemSet().getItemById(itemId);
		return WikiItem.getWikiSourceAndVersion(item, start, end);
	}

	/**
	 * Each call adds the id to f once, with an empty set as the second argument; measure calls it
	 * once per counted use.
	 */
	private static void index(XId itemId, Frequency<XId> f) {
		assert itemId != null;
		f.index(itemId, Collections.EMPTY_SET);
	}

	public static boolean isIri(String s) {
		return JspWikiSyntax.isIri(s);
	}

	/**
	 * Counts id usage over items, statements and properties; the flags choose which uses count.
	 * Example with showBuiltins false: a user statement s-p-o where s and o are user items and p
	 * is built-in adds one to s and o when so is set, and nothing for p when rels is set.
	 */
	public static Frequency<XId> measure(IMyBase myBase, boolean itemNames, boolean so, boolean rels, boolean props, boolean showBuiltins) {
		Frequency<XId> f = new Frequency<XId>();

		IItemSet itemSet = myBase.itemSet();

		Set<XId> builtInEntities = new HashSet<XId>();

		Iterator<IItem> it = itemSet.items();
		int itemCount = 0;
		while (it.hasNext()) {
			IItem item = it.next();
			// Non-deletable items are recorded as built-in whether or not showBuiltins is set,
			// because the later passes need this set to filter subjects, objects and relations.
			if (!Items.canBeDeleted(item)) {
				builtInEntities.add(item.getId());
				if (!showBuiltins) {
					continue;
				}
			}
			if (itemNames) {
				index(item.getId(), f);
			}
			// itemCount counts only the items not skipped, and only feeds the debug log.
			itemCount++;
		}
		int stmtCount = 0;
		Iterator<IStatement> stmtIt = itemSet.statements();
		while (stmtIt.hasNext()) {
			IStatement stmt = stmtIt.next();
			// Without showBuiltins, statements that cannot be deleted are skipped before any
			// counting.
			if (!showBuiltins) {
				if (!Items.canBeDeleted(stmt)) {
					continue;
				}
			}
			if (so) {
				XId relationId = stmt.getTriple().p();
				// auto-link statements do not count for subject and object
				if (!relationId.equals(CDS.INSTANCE.hasAutoLinkTarget) && !relationId.equals(CDS.INSTANCE.hasAutoLinkSource)) {
					XId subjectId = stmt.getTriple().s();
					if (showBuiltins || !builtInEntities.contains(subjectId)) {
						index(subjectId, f);
					}
					XId objectId = stmt.getTriple().o();
					if (showBuiltins || !builtInEntities.contains(objectId)) {
						index(objectId, f);
					}
				}
			}
			if (rels) {
				XId relationId = stmt.getTriple().p();
				if (showBuiltins || !builtInEntities.contains(relationId)) {
					index(relationId, f);
				}
			}
			stmtCount++;
		}
		int propCount = 0;
		Iterator<IProperty> propIt = itemSet.properties();
		while (propIt.hasNext()) {
			IProperty property = propIt.next();
			assert property.getWritableContent().getContentValue() != null;
			// Properties that cannot be deleted are skipped whatever showBuiltins says, so
			// built-in properties never enter the counts.
			if (!Items.canBeDeleted(property)) {
				continue;
			}
			// With so, a property counts as one use of the entity it belongs to; with props, as
			// one use of its key.
			if (so) {
				index(property.getSourceEntityId(), f);
			}
			if (props) {
				index(property.getPropertyKey(), f);
			}
			propCount++;
		}
		// Uses a non-short-circuit OR, so both flags are always evaluated; the body runs when
		// either relations or item names are wanted. Registered relations (subjects of hasType
		// type_relation in the inferred model) are then added to the relation counts, built-in ones
		// only with showBuiltins, and removed from the item-name counts.
		if (rels | itemNames) {
			// registered relations: index them as relations, remove them from item names

			Iterator<ITriple<XId, XId, XId>> baseIt = myBase.infModel().getTriples(null, CDS.INSTANCE.hasType, CDS.INSTANCE.type_relation);
			// Maps each hasType triple to its subject, which is the registered relation's id.
			ITransformer<ITriple<XId, XId, XId>, XId> transformer = TripleUtils.transformer_s();
			ClosableIterator<XId> relIt = Iterators.transform(baseIt, transformer);

			// Example: a relation used in three user statements has 3 after the statement pass;
			// with rels it gets one more here, making 4. With itemNames its entry is then removed
			// completely, including any subject or object counts.
			while (relIt.hasNext()) {
				XId relId = relIt.next();
				if (rels && (showBuiltins || !builtInEntities.contains(relId))) {
					index(relId, f);
				}
				if (itemNames) {
					deIndex(relId, f);
				}
			}
			// The triple iterator is closed after the loop.
			relIt.close();
		}

		log.debug("Indexed " + itemCount + " items and " + stmtCount + " statements and " + propCount + " properties");
		return f;
	}

	/**
	 * Parse the content of all items for Wiki syntax links: first manual links, then auto-links. Uses
	 * {@link WikiFacet#parseToHtmlWithSideEffects} for the actual parsing.
	 */
	public static void parseWikiContent(final IItemSource itemSource, final IMyBase myBase, final IoProgressReporter iop) {
		// Runs the wiki parse over all items of itemSource twice: once for manual links, then once
		// for auto-links, each pass after an index has been computed.
		log.info("Parsing Wiki syntax of " + itemSource.itemCount() + " items");
		final IEntity2Href entity2Href = DwzModel.getEntity2Href();

		iop.reportProgress("Create name index 1:1");
		// The name index is put in updating mode and computed before the first pass; the assert
		// checks both states before parsing starts.
		myBase.indexManager().setUpdating(myBase.nameIndex(), true);
		myBase.indexManager().getIndexState(myBase.nameIndex()).ensureIsComputed(iop);
		myBase.indexManager().getIndexState(myBase.nameIndex()).assertIs_computed_updating(true, true);

		int count = 0;

		{
			iop.reportProgress("Step 1: Parse manual links");
			boolean createManualLinks = true;
			boolean createAutoLinks = false;
			boolean generateHtml = false;
			count += parseWikiContent_(myBase, itemSource, entity2Href, createManualLinks, createAutoLinks, generateHtml, iop);
		}

		iop.reportProgress("Create name index fragmentized");
		// The item content index is computed only between the passes, so auto-link creation runs
		// with both indexes computed and updating, as the two asserts check.
		myBase.indexManager().setUpdating(myBase.itemContentIndex(), true);
		myBase.indexManager().getIndexState(myBase.itemContentIndex()).ensureIsComputed(iop);
		myBase.indexManager().getIndexState(myBase.nameIndex()).assertIs_computed_updating(true, true);
		myBase.indexManager().getIndexState(myBase.itemContentIndex()).assertIs_computed_updating(true, true);

		// The count is reset, so the final log reports the items of the auto-link pass only.
		count = 0;

		{
			ProgressManager.reportProgress(iop, "Step 2: Create auto-links");
			boolean createManualLinks = false;
			boolean createAutoLinks = true;
			boolean generateHtml = false;
			count += parseWikiContent_(myBase, itemSource, entity2Href, createManualLinks, createAutoLinks, generateHtml, iop);
		}

		log.info("Wiki parsing done, items=" + count);
	}

	/**
	 * Parses every item of itemSource once with the given flags and returns the number of items
	 * processed.
	 */
	private static int parseWikiContent_(IMyBase myBase, final IItemSource itemSource, final IEntity2Href entity2Href,
	        boolean createManualLinks, boolean createAutoLinks, boolean generateHtml, IoProgressReporter iop) {
		int count = 0;
		Iterator<IItem> itemIt = itemSource.items();
		// All items are collected into a set before any parsing starts; the loop then iterates
		// that set rather than the source.
		Set<IItem> items = Iterators.toSet(itemIt);
		for (IItem item : items) {
			String wikiSource = WikiItem.getWikiSource(item);
			WikiFacet.parseToHtmlWithSideEffects(myBase, entity2Href, item, wikiSource, createManualLinks, createAutoLinks, generateHtml);
			count++;
			// Progress is reported at each thousandth item; for 2500 items that is at 1000 and
			// 2000.
			if (count % 1000 == 0) {
				iop.reportProgress("Processed " + count + " items ...");
			}
		}
		return count;
	}

	/**
	 * @param itemId
	 * @param optionalFilter
	 *            optional. If set, any matching can be filtered.
	 * @param maxResults
	 *            of results to return
	 * @return a list of results
	 */
	public static List<Match<XId>> searchSubitems(IMyBase myBase, XId itemId, int maxResults, IFilter<XId> optionalFilter) {
		assert itemId != null;
		IItem item = myBase.itemSet().getItemById(itemId);
		if (item == null) {
			// An unknown item gives an empty list rather than null.
			return Collections.emptyList();
		}
		// The item's display string, or its id string when it has none, becomes the query text for
		// the subitem search.
		String query = toDisplayStringOrIdString(myBase, itemId);

		return MyBases.searchSubitems(myBase, query, maxResults, optionalFilter);
	}

	public static void shutdownInTests() {
		// ModuleManager is reset before Env, then the shutdown is logged.
		ModuleManager.get().reset();
		Env.reset();
		log.info("DWZ model shut down");
	}

	/**
	 * @param idList
	 *            modified in place, elements sorted by content.
	 */
	public static void sortByContent(List<XId> idList) {
		IContentResolver<XId> contentResolver = DwzModel.getMyBase().contentResolver();
		Comparator<XId> comparator = new LexicographicContentComperator<XId>(contentResolver);
		// Sorts in place, ordering ids by the content the base's content resolver gives for them.
		Collections.sort(idList, comparator);
	}

	public static String toDisplayStringOrIdString(IMyBase myBase, XId itemId) {
		String result = Items.getDisplayString(myBase.itemSet(), itemId);
		if (result == null) {
			// Falls back to the raw id string when the item has no display string, so the result
			// is never null.
			result = itemId.toString();
		}
		return result;
	}

	/**
	 * @param item
	 * @param linkCause
	 *            name of a {@link ILinkListener.LinkCause}
	 * @param match
	 *            to be highlighted
	 * @return html link code with markup
	 */
	public static StringBuilder toHighlightLink(IItem item, String linkCause, Match<XId> match) {
		assert item != null;
		String content = item.getDisplayString();
		assert content != null : "null content for item '" + item.getId() + "'";
		boolean caseMatters = false;
		// The display string is marked up with the match's highlights, and the result becomes the
		// link text.
		String linkTextHtml = SearchEngines.highlight(match, content, false);
		IMyBase myBase = getMyBase();
		// linkCause must name a LinkCause constant exactly, otherwise valueOf throws
		// IllegalArgumentException.
		return WikiRender.createLinkAsHtml(myBase.itemSet(), myBase.infModel(), item, linkTextHtml, ILinkListener.LinkCause.valueOf(linkCause), false,
		        getEntity2Href());
	}

	/**
	 * Show the link target with a match marked as highlighted
	 * 
	 * @param linkCause
	 * @param match
	 * @return html
	 */
	public static StringBuilder toHighlightLink(String linkCause, Match<XId> match) {
		// The match value is taken as the item id, and the item must exist for the id.
		IItem item = getMyBase().itemSet().getItemById(match.getValue());
		assert item != null;
		return toHighlightLink(item, linkCause, match);
	}

	/**
	 * 
	 * @param itemIdIt
	 *            list of items
	 * @param cssRootClasses
	 * @return an <code>ol</code> list of items, in iteration order
	 */
	public static String toHtml(Iterator<XId> itemIdIt, String cssRootClasses) {
		// Wraps one link per id in an ol element with cssRootClasses; an empty iterator gives an
		// empty list element.
		StringBuilder b = new StringBuilder();
		b.append("<ol class=\"" + cssRootClasses + "\">\n");
		while (itemIdIt.hasNext()) {
			XId itemId = itemIdIt.next();
			b.append("  <li class=\"item \">\n");
			// Every entry is linked with the cause named "dwz".
			b.append(toLink(itemId, "dwz"));
			b.append("  </li>\n");
		}
		b.append("</ol>\n");
		return b.toString();
	}

	/**
	 * @param item
	 * @param linkCause
	 * @param cssClasses
	 * @return html <code>a</code> element linking to the item
	 */
	public static StringBuilder toLink(IItem item, ILinkListener.LinkCause linkCause, String... cssClasses) {
		// The link text is the item's label from Labeler, and rendering goes through WikiRender
		// with the base's item set and inferred model.
		String linkText = Labeler.toLabel(item);
		IMyBase myBase = getMyBase();
		return WikiRender.createLinkAsHtml(myBase.itemSet(), myBase.infModel(), item, linkText, linkCause, true, getEntity2Href(), cssClasses);
	}

	public static StringBuilder toLink(IItem item, String linkCause, String... cssClasses) {
		return toLink(item, ILinkListener.LinkCause.valueOf(linkCause), cssClasses);
	}

	/**
	 * The link text is the label of the property's value, not of its key, and the href is the view
	 * URL of the property's own id.
	 */
	public static StringBuilder toLink(IProperty property, ILinkListener.LinkCause linkCause, String... cssClasses) {
		assert property.getWritableContent().getContentValue() != null;
		XValue value = property.getPropertyValue();
		String linkText = Labeler.toLabel(value);
		String href = getEntity2Href().getViewItemUrl(property.getId());
		// Duplicate CSS class names collapse in the set.
		Set<String> cssClass = Sets.newHashSet(cssClasses);
		Map<String, String> dataAtts = new HashMap<String, String>();
		return WikiRender.toHtml(property.getId(), cssClass, dataAtts, linkText, /* internal */true, href);
	}

	public static StringBuilder toLink(IStatement statement, ILinkListener.LinkCause linkCause, String... cssClasses) {
		// The statement's label and href both come from its id.
		String linkText = Labeler.toLabel(statement.getId());
		String href = getEntity2Href().getViewItemUrl(statement.getId());
		Set<String> cssClass = Sets.newHashSet(cssClasses);
		Map<String, String> dataAtts = new HashMap<String, String>();
		return WikiRender.toHtml(statement.getId(), cssClass, dataAtts, linkText, /* internal */true, href);
	}

	/**
	 * @param entityId
	 *            a valid id
	 * @param linkCause
	 * @param cssClasses
	 * @return html <code>a</code> element linking to some entity, with a link label
	 */
	public static StringBuilder toLink(XId entityId, ILinkListener.LinkCause linkCause, String... cssClasses) {
		// Looks up any entity by id and delegates by kind: item, property, otherwise statement. An
		// id with no entity gets a naked link whose class string is the cause plus " noitem", for
		// example "app noitem".
		IEntity entity = getMyBase().itemSet().getEntityById(entityId);
		if (entity == null) {
			return WikiRender.createNakedLinkAsHtml(entityId, IdManager.toLabel(entityId), linkCause + " " + "noitem",
			        DwzModel.getEntity2Href());
		}
		assert (entity != null) : "id=" + entityId;
		if (entity instanceof IItem) {
			return toLink((IItem) entity, linkCause, cssClasses);
		} else if (entity instanceof IProperty) {
			return toLink((IProperty) entity, linkCause, cssClasses);
		} else {
			assert entity instanceof IStatement;
			IStatement stmt = (IStatement) entity;
			return toLink(stmt, linkCause, cssClasses);
		}
	}

	public static StringBuilder toLink(XId entityId, String linkCause, String... cssClasses) {
		return toLink(entityId, ILinkListener.LinkCause.valueOf(linkCause), cssClasses);
	}

	public static StringBuilder toLink_Value(XValue value, String linkCause, String... cssClasses) {
		// Values that are ids become entity links; every other value is shown as code text.
		if (value instanceof XId) {
			return toLink((XId) value, linkCause, cssClasses);
		}
		StringBuilder b = new StringBuilder();
		// The class attribute is built by CssTool from cssClasses and "value", and the text is
		// limited by TextTool to a length of 80.
		b.append("<code class='" + CssTool.toCssClassString(cssClasses, "value") + "'>");
		b.append(TextTool.toLimitedString(value, 80));
		b.append("</code>");
		return b;
	}

	public static XId toRawId(String idString) {
		// Builds the id through IdManager's fast raw conversion.
		return IdManager.toFastRawId(idString);
	}

	public static List<XId> toSortedList(Iterator<XId> idIt) {
		// Drains the iterator into a new list and sorts it by the natural order of XId.
		ArrayList<XId> list = Iterators.toArrayList(idIt);
		Collections.sort(list);
		return list;
	}

}
