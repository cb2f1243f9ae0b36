/*
 * Turns an item's wiki source into an HTML fragment and keeps the item's manual and auto link
 * relations in step with the links found. parseToHtmlWithSideEffects snapshots the existing link
 * targets and runs JspWikiDwzParser. The parser renders links through WikiLinkToHtmlTranslator and
 * reports them to a DiffItemLinkListener, which collects the resolved targets. Relations are then
 * added and removed by set difference. The class also acts as the wiki facet, with a ServiceState
 * that start and stop move forward, and it offers helpers to replace or splice the stored source
 * and to update auto-link statements when a value changes.
 */
package de.dalsano.kfacet.impl.wiki;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.IFacet;
import de.dalsano.kfacet.KFacets;
import de.dalsano.kfacet.impl.wiki.autolink.AutoLinkSearchEngine;
import de.dalsano.kfacet.impl.wiki.parser.JspWikiDwzParser;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;
import de.dalsano.tokenpipe.ParseException;
import de.dalsano.tokenpipe.user.pipe.link.LinkInfo;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;
import de.dalsano.vocabulary.Vocabulary;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.core.XX;
import org.xydra.index.IndexUtils;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Wiki-related functionality
 * 
 */
public class WikiFacet implements IFacet {

	private static final Logger log = LoggerFactory.getLogger(WikiFacet.class);

	public static final String NAME = "wiki";

	/**
	 * @param parser
	 * @param wikiSource
	 *            null -> null
	 * @param parseContext
	 * @return the HTML code (as a fragment)
	 * @throws IOException
	 */
	static synchronized String parseToFragment(JspWikiDwzParser parser, String wikiSource, Object parseContext) throws IOException {
		// A null source returns null before the parser is used. Because the method is static
		// synchronized, all calls share one lock on the class, so parses never overlap.
		if (wikiSource == null)
			return null;

		Reader r = new StringReader(wikiSource);
		parser.parse(r, parseContext);
		StringBuilder html = parser.getResultHtmlFragment();
		return html.toString();

	}

	/**
	 * Transform wiki source into html and update item with links
	 * 
	 * @param myBase
	 * @param item2Url
	 * @param me
	 * @param wikiSource
	 * @param createAutoLinks
	 * @param createManualLinks
	 * @param generateHtml
	 * @return generated html (fragment) or null in case of errors. No html is
	 *         computed when generateHtml is false.
	 */
	public static String parseToHtmlWithSideEffects(IMyBase myBase, IEntity2Href item2Url, IItem me, String wikiSource,
	        boolean createManualLinks, boolean createAutoLinks, boolean generateHtml) {

		// Current targets are snapshotted before parsing, and only for the link kinds that will be
		// written back, so they can be compared afterwards with what the listener collected.
		Set<XId> beforeHasManualLinkTarget = null;
		Set<XId> beforeHasAutoLinkTarget = null;
		if (createManualLinks) {
			beforeHasManualLinkTarget = Iterators.toSet(me.getRelatedBy(CDS.INSTANCE.hasManualLinkTarget));
		}
		if (createAutoLinks) {
			beforeHasAutoLinkTarget = Iterators.toSet(me.getRelatedBy(CDS.INSTANCE.hasAutoLinkTarget));
		}

		DiffItemLinkListener itemLinkListener = new DiffItemLinkListener(myBase);

		JspWikiDwzParser parser;

		// Auto-link detection and manual link handling are also switched on when HTML is
		// generated, so that links render. Relations are written only for the kinds whose create
		// flag is set.
		boolean doAutoLinks = createAutoLinks || generateHtml; // HTML needs autolinks for display
		IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine = doAutoLinks ? createAutoLinkSearchEngine(me.getId(),
		        myBase) : null;
		ILinkToHtmlTranslator linkTargetMaker = new WikiLinkToHtmlTranslator(myBase, item2Url);
		parser = new JspWikiDwzParser(null, linkTargetMaker, autolinkSearchEngine);
		parser.setGenerateHtml(generateHtml);
		parser.setCreateManualLinks(createManualLinks || generateHtml); // for automatic display
		parser.setFindAutoLinks(createAutoLinks || generateHtml); // for automatic display
		parser.setItemLinkListener(itemLinkListener);

		if (parser.isFindAutoLinks()) {
			// ensures the name index is up to date (needed for auto-links)
			myBase.nameIndex().ensureIsComputed(null);
		}

		String html;
		// A parse error is logged and returns null with no relation changed. An IOException is
		// wrapped in an unchecked exception, and anything else is logged and rethrown.
		try {
			html = parseToFragment(parser, wikiSource, me);
		} catch (ParseException e) {
			log.warn("Could not parse wiki source for item '" + me + "'", e);
			return null;
		} catch (IOException e) {
			log.error("Could not parse wiki source for item '" + me + "'", e);
			throw new RuntimeException(e);
		} catch (Throwable e) {
			log.error("Could not parse wiki source for item '" + me + "'", e);
			throw e;
		}

		// One change record covers every relation added or removed by this call.
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("WikiFact",
		        "parseToFragmentAndUpdateLinksInMyBase");
		if (createManualLinks) {
			assert itemLinkListener != null;
			assert beforeHasManualLinkTarget != null;
			// For example, targets before {A, B} and found {B, C} remove A and add C, while B is
			// left untouched.
			IndexUtils.ISetDiff<XId> diff = IndexUtils.diff(beforeHasManualLinkTarget,
			        itemLinkListener.hasManualLinkTarget);
			if (log.isDebugEnabled())
				if (!diff.getAdded().isEmpty() || !diff.getRemoved().isEmpty()) {
					log.debug("Manual links: +" + diff.getAdded().size() + " -" + diff.getRemoved().size() + ". Added: "
					        + diff.getAdded() + " Removed: " + diff.getRemoved());
				}
			// Removals run before additions, and both are stamped with the shared change record.
			for (XId targetId : diff.getRemoved()) {
				Items.removeManualLinkTarget(me, targetId, changeData);
			}
			for (XId targetId : diff.getAdded()) {
				Items.addManualLinkTarget(me, targetId, changeData);
			}
		}
		// The same diff-and-apply step is repeated for auto-link targets.
		if (createAutoLinks) {
			assert itemLinkListener != null;
			assert beforeHasAutoLinkTarget != null;
			IndexUtils.ISetDiff<XId> diff = IndexUtils.diff(beforeHasAutoLinkTarget,
			        itemLinkListener.hasAutoLinkTarget);
			if (log.isDebugEnabled())
				if (!diff.getAdded().isEmpty() || !diff.getRemoved().isEmpty()) {
					log.debug("Auto-links: +" + diff.getAdded().size() + " -" + diff.getRemoved().size() + ". Added: "
					        + diff.getAdded() + " Removed: " + diff.getRemoved());
				}
			for (XId targetId : diff.getRemoved()) {
				Items.removeAutoLinkTarget(me, targetId, changeData);
			}
			for (XId targetId : diff.getAdded()) {
				Items.addAutoLinkTarget(me, targetId, changeData);
			}
		}
		return html;
	}

	public static class WikiLinkToHtmlTranslator implements ILinkToHtmlTranslator {

		private final IMyBase myBase;

		private final IEntity2Href item2Href;

		public WikiLinkToHtmlTranslator(IMyBase myBase, IEntity2Href item2Href) {
			this.myBase = myBase;
			this.item2Href = item2Href;
		}

		@Override
		public String createLink(String linkTargetName, XId linkTargetId, String linkText, LinkType linkType,
		        ILinkListener.LinkCause linkCause, boolean createItems, boolean generateHtml, String creationSource) {
			assert linkTargetName != null || linkTargetId != null;
			assert linkText != null;
			assert linkType != null;
			assert linkCause != null;

			// A change record is made only when the link may create items.
			IChangeData changeData = createItems ? ChangeDatas.createWithCreationDate_Now("WikiFacet", creationSource)
			        : null;

			// Rendering, and item creation when createItems is set, are delegated to WikiRender
			// with the stored base and href mapper.
			String html = WikiRender.createLinkAsHtml(this.myBase, linkTargetName, linkTargetId, linkText, linkCause,
			        linkType, createItems, generateHtml, creationSource, this.item2Href, changeData).toString();
			return html;

		}
	}

	// instance

	private ServiceState serviceState = ServiceState.initial();

	public static IAutoLinkSearchEngine<LinkInfo, XId> createAutoLinkSearchEngine(XId sourceItemId, IMyBase myBase) {

		// Auto-link candidates come from the itemContent text bucket. The engine is given this
		// bucket, the base's content resolver and the source item id.
		TextIndex<XId> textIndex = myBase.searchEngine().getTextIndexBucket("itemContent");

		IContentResolver<XId> contentResolver = myBase.contentResolver();

		return new AutoLinkSearchEngine<>(sourceItemId, textIndex, contentResolver);
	}

	@Override
	public Map<XId, String> shouldPersistInExternalFile() {
		// A new map is built on each call, mapping the wiki text attribute to the txt extension.
		Map<XId, String> map = new HashMap<>();
		map.put(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, "txt");
		return map;
	}

	public static class DiffItemLinkListener implements ILinkListener {

		/**
		 * These are sets, so a target linked several times is recorded once.
		 * parseToHtmlWithSideEffects reads both fields directly after parsing.
		 */
		final Set<XId> hasManualLinkTarget = new HashSet<>();

		final Set<XId> hasAutoLinkTarget = new HashSet<>();

		private final IMyBase myBase;

		public DiffItemLinkListener(IMyBase myBase) {
			this.myBase = myBase;
		}

		@Override
		public void onLink(String linkTargetName, XId linkTargetId, String linkText, LinkCause linkCause,
		        boolean createItems, Object parseContext) {

			XId targetItemId = null;
			// A given id is used as is. Otherwise the name is canonicalised and looked up in the
			// name index.
			if (linkTargetId != null) {
				targetItemId = linkTargetId;
			} else {
				// was only name
				CanonicalName canonicalName = CanonicalName.create(linkTargetName);
				IContentResolver<XId> contentResolver = this.myBase.contentResolver();
				ClosableIterator<XId> itemIdIt = this.myBase.nameIndex().searchItemIdsByName(canonicalName, contentResolver);
				Set<XId> itemIds = Iterators.toSet(itemIdIt);

				// With no match the link is dropped, unless items may be created, in which case a
				// new name item becomes the target.
				if (itemIds.isEmpty()) {
					// no such item, yet
					if (!createItems) {
						return;
					}
					IChangeData changeData = ChangeDatas.createWithCreationDate_Now("WikiFacte", "parseContext:" + parseContext);
					IItem item = MyBases.createNameItem(this.myBase, linkTargetName, changeData);
					targetItemId = item.getId();
				} else if (itemIds.size() == 1) {
					XId itemId = itemIds.iterator().next();

					String content = ItemSets.getContent(this.myBase.itemSet(), itemId);

					// A single match is skipped when its lower-cased content is on the blacklist,
					// which holds lowercase names. This check runs for manual links as well as
					// auto-links.
					if (content != null && WikiConfig.autoLinkBlackList.contains(content.toLowerCase())) {
						log.debug("Page '" + content + "' is blacklisted for auto-links, skipping");
						return;
					}

					targetItemId = itemId;
				} else {
					// multiple items found: ignore the link
					return;
				}
			}
			assert targetItemId != null;

			// Only a cause whose enum name is exactly autolink counts as an auto-link, and every
			// other cause is filed as a manual link.
			if (linkCause.name().equals("autolink")) {
				this.hasAutoLinkTarget.add(targetItemId);
			} else {
				this.hasManualLinkTarget.add(targetItemId);
			}
		}

	}

	/**
	 * Sets the wiki source. Does not update the autolinks.
	 * 
	 * @param item
	 * @param wikiSource
	 */
	public static void setWikiSource(IItem item, String wikiSource) {
		// Always passes true, so each call raises the version, appends an edit timestamp and
		// raises the edit count.
		WikiItem.setWikiSource(item, wikiSource, true);
	}

	/**
	 * Not very efficient method
	 * 
	 * @param item
	 * @param wikiSourcePart
	 * @param start
	 * @param end
	 * @param targetVersion
	 */
	public void setWikiSourceAndVersion(IItem item, String wikiSourcePart, int start, int end, long targetVersion) {
		// The triple (-1, 0, -1) means the whole source is replaced.
		if (targetVersion == -1 && start == 0 && end == -1) {
			setWikiSource(item, wikiSourcePart);
			return;
		}

		assert start >= 0;
		assert end == -1 || end >= 0;

		@SuppressWarnings("unused")
		long currentVersion = WikiItem.getWikiVersion(item);
		String currentWikiSource = WikiItem.getWikiSource(item);

		// FIXME handle version

		StringBuilder b = new StringBuilder();
		// Otherwise the part replaces the range from start to end. For example, current abcdef
		// with start 2, end 4 and part XY gives ab + XY + ef = abXYef. An end of -1, or an end at
		// or past the length, drops the tail and gives abXY.
		if (start > 0) {
			b.append(currentWikiSource.substring(0, start));
		}
		b.append(wikiSourcePart);
		if (end != -1 && end < currentWikiSource.length()) {
			b.append(currentWikiSource.substring(end));
		}
		String newWikiSource = b.toString();

		setWikiSource(item, newWikiSource);

	}

	@Override
	public void stop() {
		// goTo returns the next state, which replaces the one held.
		this.serviceState = this.serviceState.goTo(ServiceState.stopped);
	}

	@Override
	public void start() {
		this.serviceState = this.serviceState.goTo(ServiceState.running);
	}

	@Override
	public ServiceState getServiceState() {
		return this.serviceState;
	}

	@Override
	public String getLabel() {
		// Matches NAME, and KFacets registers facets under this label and derives the facet id
		// from it.
		return "wiki";
	}

	public Vocabulary getVocabulary() {
		return VocabularyFacetWiki._VOC;
	}

	@Override
	public XId getId() {
		return KFacets.getFacetId(this);
	}

	/**
	 * Update facet specific information whenever an item attribute is changed
	 * 
	 * @param myBase
	 * @param itemId
	 * @param old
	 *            old value or null
	 * @param newval
	 *            new value
	 */
	public static void updateAutoLinks(IMyBase myBase, XId itemId, XValue old, XValue newval) {

		IItemSet itemSet = myBase.itemSet();
		// Both values are queried as text against the wikiText bucket, giving the items whose text
		// matches the old value and those matching the new value.
		TextIndex<XId> wikiBucket = myBase.searchEngine().getTextIndexBucket("wikiText");

		Set<XId> sxxRemoved = Collections.emptySet();
		Set<XId> sxxAdded = Collections.emptySet();

		if (old != null) {
			ITextQuery<XId> query = wikiBucket.createTextQuery(old.toString(), null, false);
			sxxRemoved = query.executeToSet();
		}
		if (newval != null) {
			ITextQuery<XId> query = wikiBucket.createTextQuery(newval.toString(), null, false);
			sxxAdded = query.executeToSet();
		}

		// Ids in both sets drop out of both removals and additions, as their link stays.
		Set<XId> sxxCommon = new HashSet<>(sxxRemoved);
		sxxCommon.retainAll(sxxAdded);
		sxxRemoved.removeAll(sxxCommon);
		sxxAdded.removeAll(sxxCommon);

		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("_system", "ItemResource.setStringContent");
		// For example, if old matches {P, Q} and new matches {Q, R}, P's hasAutoLinkTarget
		// statements to itemId are deleted and R gets a new one, while Q keeps its link.
		for (XId x : sxxRemoved) {
			Set<IStatement> stmts = itemSet.getStatementsFor(x, CDS.INSTANCE.hasAutoLinkTarget, itemId);
			for (IStatement stmt : stmts) {
				itemSet.deleteStatement(stmt.getId(), changeData);
			}
		}

		for (XId x : sxxAdded) {
			// Each added statement gets a fresh unique id.
			XId stmtId = XX.createUniqueId();
			itemSet.createAndAddStatement(stmtId, x, CDS.INSTANCE.hasAutoLinkTarget, itemId, changeData);
		}

	}

}
