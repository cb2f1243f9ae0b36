/*
 * Links one JSPWiki page, by its raw page name, to an item in the owning source's item set and
 * moves text both ways between them. readDataToMyBase and readDataAndParse pull the page text from
 * the home wiki, store it on the item, record the JSPWiki timestamp and version on it, and parse
 * it to HTML with optional link creation. writeBackToSource pushes the item's wiki text to the
 * page, then records the timestamp and version again. Freshness is judged by comparing the item's
 * last change date with the timestamp of the page's current JSPWiki version.
 */
package de.dalsano.ksource.impl.jspwiki;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.jspwiki.VersioningFileProvider;
import de.dalsano.kfacet.impl.wiki.WikiConfig;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.mybase.model.names.IdManager;

import java.io.IOException;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;
import org.xydra.base.value.XV;
import org.xydra.index.query.Pair;

public class JspWikiSourceItem implements ISourceItem {

	private static void setJspWikiLastModified(IItem item, long timestamp) {
		item.setAttribute(VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_LASTMODIFIED.id(),
		        XV.toValue(timestamp));
	}

	private static void setJspWikiVersion(IItem item, long version) {
		item.setAttribute(VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_VERSION.id(), XV.toValue(version));
	}

	/** points from an item to the actual JSPWiki source, not from jspwiki back to my internal model item */
	private final String pageName;

	private final JspWikiSource source;

	public JspWikiSourceItem(JspWikiSource jspWikiSource, String pageNameRaw) {
		this.source = jspWikiSource;
		this.pageName = pageNameRaw;
	}

	/**
	 * Builds the item id from the canonical page name, encoded with XidCodec.encode(canonical, 80)
	 * and prefixed with "wiki-", then gets or creates the item with the page name as content;
	 * every call marks the item as a reference.
	 */
	private IItem getItem() {
		final IChangeData chChangeData = ChangeDatas.createWithCreationDate_Now("JspWikiSourceItem",
		        getPageName());
		assert getPageName() != null;
		final CanonicalName cn = CanonicalName.create(getPageName());
		final String canonical = cn.getCanonical(false);
		final String pageIdStr = XidCodec.encode(canonical, 80);
		final XId pageId = Base.toId("wiki-" + pageIdStr);
		final IItem item = ItemSets.getOrCreateItemWithStringContent(this.source.itemSet, pageId, getPageName(),
		        chChangeData);
		item.setIsReference(true);
		return item;
	}

	/**
	 * Takes the current version number of the page's versioned text file and the timestamp of that
	 * version; the pair is ordered as (timestamp, version).
	 */
	private Pair<Long, Integer> getLastModifiedDateAndVersionInJspWiki() {
		VersioningFileProvider.VersionedTextFile vtf = this.source.homewikiSource.getVersionedTextFile(getPageName());
		int version = vtf.getCurrentVersionNumber();
		long timestamp = vtf.timestamp(version);
		return new Pair<Long, Integer>(timestamp, version);
	}

	/**
	 * @return XId from page name
	 */
	@Override
	public String getLocalStringId() {
		assert getPageName() != null;
		CanonicalName cn = CanonicalName.create(getPageName());
		return IdManager.normalizeTruncateAndEncodeToId(cn, true).toString();
	}

	/**
	 * @return page name in JspWiki
	 */
	String getPageName() {
		return this.pageName;
	}

	private String getWikiSourceFromJspwiki() {
		try {
			String wikiSource = this.source.homewikiSource.getWikiSource(getPageName());
			return wikiSource;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counts as up to date only when the item's last creation-or-modified date equals the JSPWiki
	 * timestamp exactly, so any difference, older or newer, means stale.
	 */
	public boolean isUpToDate(final IItemSet myBase) {
		final long lastUpdateInMyBase = ChangeDatas.getLastCreationOrModifiedDate(getItem().getChangeData());
		final long lastUpdateInJspWiki = getLastModifiedDateAndVersionInJspWiki().getFirst();
		return lastUpdateInJspWiki == lastUpdateInMyBase;
	}

	/**
	 * Parses the text already stored on the item again without reading JSPWiki, with manual-link
	 * creation off and auto-link creation on, matching readDataAndParse's flag order.
	 */
	public void parseAgain() {
		final IItem item = getItem();
		final String wikiSource = WikiItem.getWikiSource(item);
		WikiFacet.parseToHtmlWithSideEffects(this.source.myBase, this.source.entity2Href, item, wikiSource,
		        false, true, false);
	}

	void readDataAndParse(boolean createManualLinks, boolean createAutoLinks) {
		// Pages that are neither built into WikiConfig nor selected by MaxWikiConfig are skipped
		// with no effect.
		if (WikiConfig.isBuiltIn(getPageName()) || MaxWikiConfig.isSelected(getPageName())) {
			if (isUpToDate(this.source.itemSet)) {
				return;
			}
			// Stores the fresh text and the JSPWiki timestamp and version on the item before
			// parsing, so the parse runs on the stored text with the caller's link flags.
			final String wikiSource = getWikiSourceFromJspwiki();
			final IItem item = getItem();
			WikiFacet.setWikiSource(item, wikiSource);
			setTimeAndVersionInMyBase(item);
			WikiFacet.parseToHtmlWithSideEffects(this.source.myBase, this.source.entity2Href, item, wikiSource,
			        createManualLinks, createAutoLinks, false);
		}
	}

	/**
	 * Update target model with text from this wiki source item *if* the wiki data is more recent than the information
	 * we stored in the base wiki
	 */
	@Override
	public void readDataToMyBase(final IItemSet targetItemSet) {
		if (isUpToDate(targetItemSet)) {
			return;
		}
		readDataAndParse(true, true);
	}

	private void setTimeAndVersionInMyBase(final IItem item) {
		final Pair<Long, Integer> dateAndVersionPair = getLastModifiedDateAndVersionInJspWiki();
		setJspWikiLastModified(item, dateAndVersionPair.getFirst());
		setJspWikiVersion(item, dateAndVersionPair.getSecond());
	}

	@Override
	public void writeBackToSource(final IItemSet sourceBaseToWriteTo) throws IOException, UnsupportedOperationException {
		final IItem item = getItem();
		assert item != null : "" + getPageName();
		assert WikiItem.hasWikiText(item);
		final String wikiSource = WikiItem.getWikiSource(item);
		this.source.homewikiSource.setWikiSource(getPageName(), wikiSource, false);
		// Timestamp and version are read after setWikiSource so they describe the page as it
		// stands after the write.
		setTimeAndVersionInMyBase(item);
	}

}
