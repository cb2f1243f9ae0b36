/*
 * Presents the pages of a JspWiki text directory as source items. The constructor reads the
 * directory and encoding from the environment config, and init keeps the item set and indexes the
 * page files; iteration then yields a fresh JspWikiSourceItem for each page name. start runs the
 * built-in pages and then two indexing passes on a background thread. That thread checks the
 * shared service state between pages, so stop can end it early. init must run before start,
 * because the thread uses the item set that init stores.
 */
package de.dalsano.ksource.impl.jspwiki;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.jspwiki.HomewikiSource;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kfacet.impl.wiki.WikiConfig;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.ksource.ISource;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.ksource.KSources;
import de.dalsano.ksource.VocabularySources;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.vocabulary.Vocabulary;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.common.NanoClock;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * File system source reading JspWiki pages from the configured text directory.
 * 
 * 
 */
public class JspWikiSource implements ISource {

	private static final Logger log = LoggerFactory.getLogger(JspWikiSource.class);

	public static final String PREFIX = "jspwiki";

	private static final boolean PARALLEL_MODE = false;

	HomewikiSource homewikiSource;
	IItemSet itemSet;

	private Thread indexThread;

	/**
	 * Note: unused atm
	 */
	IMyBase myBase;
	/**
	 * how to link to wiki pages
	 */
	IEntity2Href entity2Href;

	public JspWikiSource(IMyBase myBase, IEntity2Href entity2Href) {
		this.myBase = myBase;
		this.entity2Href = entity2Href;
		// Both values come from the global config, and ConfParamsJspWikiSource sets no defaults,
		// so they must be configured before a source is built.
		IConfig conf = Env.get().conf();
		String rootDir = conf.getString(ConfParamsJspWikiSource.wikiTextDir);
		String encoding = conf.getString(ConfParamsJspWikiSource.wikiSourceEncoding);
		this.homewikiSource = new HomewikiSource(new File(rootDir), encoding);
	}

	/**
	 * @return true (atm)
	 */
	@Override
	public boolean canWrite() {
		return true;
	}

	/**
	 * @param pageName
	 * @return the source item
	 */
	protected JspWikiSourceItem getPageByNameFromJspWiki(String pageName) {
		// The lookup ignores case, but the item is built from the name as passed, so callers keep
		// the case-sensitive spelling.
		assert this.homewikiSource.getPageNameSetLowerCased().contains(pageName.toLowerCase()) : "" + pageName.toLowerCase();
		return new JspWikiSourceItem(this, pageName);
	}

	@Override
	public String getPrefix() {
		// The prefix comes from the vocabulary namespace, not from the PREFIX constant.
		return VocabularySourceJspWiki._VOC.getNamespace();
	}

	protected JspWikiSourceItem getSourceItemById(XId itemId) {

		@SuppressWarnings("deprecation")
		IItem item = this.itemSet.getItemById(itemId);
		// The page is found again through the item's display string, so that string must equal the
		// page name. The item must exist in the item set that init stored.
		return new JspWikiSourceItem(this, item.getDisplayString());
	}

	/**
	 * Index relevant fields of a page name to itemSet (not myBase, because this might be a transaction)
	 * 
	 * @param pageName
	 * @param itemSet
	 * @throws IOException
	 */
	public void indexPageWithName(String pageName, IItemSet itemSet) throws IOException {
		// A name missing from the indexed page set is caught only by the assert in
		// getPageByNameFromJspWiki, and only when assertions are enabled.
		JspWikiSourceItem jspWikiSourceItem = getPageByNameFromJspWiki(pageName);
		jspWikiSourceItem.readDataToMyBase(itemSet);
	}

	public void enableWriteBackMode(IItemSet itemSet, EventBus eventBus) {
	}

	/**
	 * Initialises this source and indexes the wiki files
	 * 
	 * @param itemSet
	 *            where source's own artifacts (like a wiki overview page) may be
	 *            stored
	 */
	@Override
	public void init(IItemSet itemSet) {
		this.itemSet = itemSet;

		// index all page files
		NanoClock clock = new NanoClock();
		clock.start();
		// This builds the page name set that iterator, size and the page-name assert all rely on.
		this.homewikiSource.indexFiles();
		clock.stopAndStart("index-files");
		log.info("Stats = " + clock.getStats());

	}

	@Override
	public Iterator<ISourceItem> iterator() {
		Iterator<String> it = this.homewikiSource.pageNamesCaseSensitiveIterator();
		// The mapping is lazy: each next() creates a new JspWikiSourceItem and nothing is cached
		// between iterations.
		return Iterators.transform(it, new ITransformer<String, ISourceItem>() {
			@Override
			public JspWikiSourceItem transform(String pageName) {
				return getPageByNameFromJspWiki(pageName);
			}
		});
	}

	public void refresh_sync(IItemSet itemSet) throws IOException {

		NanoClock clock = new NanoClock();
		clock.start();

		if (PARALLEL_MODE) {

		} else {
			XId sourceId = KSources.getSourceId(this);
			IItem sourceItem = itemSet.getItemById(sourceId);
			// The index statistics below are written onto this item, so the item set must already
			// hold an item under this source's id.
			assert sourceItem != null;

			{
				clock.stopAndStart("add-metadata");
			}

			// //////////////////////////////////////////////
			// pre-index pass
			{
				log.info("===== pre-indexing");

				Iterator<ISourceItem> it = iterator();
				int count = 0;
				// shouldRun is checked before every page, so a stop request ends the pass after
				// the current page. The next pass then stops before its first page.
				while (it.hasNext() && getServiceState().shouldRun()) {
					ISourceItem si = it.next();
					JspWikiSourceItem jsi = (JspWikiSourceItem) si;
					// Every page is pre-read here before any page gets parseAgain in the second
					// pass.
					jsi.readDataAndParse(true, false);
					count++;
					// With 250 pages, stats are written after pages 100, 200 and 250; the last
					// write happens because hasNext is then false.
					if (count % 100 != 0 && it.hasNext()) {
						// report only intermittently, or if the last item
						// has been reached
						continue;
					}
					String stats = "Pre-Indexed " + count + " items; last was '" + si.getLocalStringId() + "'";
					sourceItem.setAttribute(VocabularySources.ATTRIBUTE_SOURCE_INDEX_STATS, XV.toValue(stats));
				}
				clock.stopAndStart("preindex-all-sourceitems");
			}
			{
				log.info("===== full-indexing");
				// do full-indexing on each page
				Iterator<ISourceItem> it = iterator();
				int count = 0;
				while (it.hasNext() && getServiceState().shouldRun()) {
					ISourceItem si = it.next();
					JspWikiSourceItem jsi = (JspWikiSourceItem) si;
					jsi.parseAgain();
					count++;
					// This pass reports every 50 pages, so with 120 pages stats are written after
					// 50, 100 and 120.
					if (count % 50 != 0 && it.hasNext()) {
						// report only intermittently, or if the last item has been reached
						continue;
					}
					String stats = "Full-Indexed " + count + " items; last was '" + si.getLocalStringId() + "'";
					sourceItem.setAttribute(VocabularySources.ATTRIBUTE_SOURCE_INDEX_STATS, XV.toValue(stats));
				}
				clock.stopAndStart("index-all-sourceitems");
			}

		}

		log.info("done re-indexing source '" + getPrefix() + "'; stats=" + clock.getStats());

		// When stop arrived while this thread was running, the state is only stopping, and it is
		// moved to stopped here.
		if (this.serviceState.shouldStop()) {
			this.serviceState = this.serviceState.goTo(ServiceState.stopped);
		}
	}

	@Override
	public Map<XId, String> shouldPersistInExternalFile() {
		Map<XId, String> map = new HashMap<XId, String>();
		// The wikitext attribute is written to an external "txt" helper file instead of the item
		// file. A new map is built on every call.
		map.put(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, "txt");
		return map;
	}

	@Override
	public int size() {
		return this.homewikiSource.countPages();
	}

	private ServiceState serviceState = ServiceState.initial();

	@Override
	public void stop() {
		// While the index thread is alive it only marks stopping and leaves the final move to
		// refresh_sync; otherwise it goes straight to stopped.
		if (this.indexThread != null && this.indexThread.isAlive()) {
			this.serviceState = this.serviceState.goTo(ServiceState.stopping);
		} else {
			this.serviceState = this.serviceState.goTo(ServiceState.stopped);
		}
	}

	@Override
	public void start() {
		if (!getServiceState().mayStart()) {
			throw new IllegalStateException();
		}
		this.serviceState = this.serviceState.goTo(ServiceState.running);
		this.indexThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The built-in pages are indexed first, then the full refresh. An IOException
					// in either is logged and then ends the whole JVM.
					refreshBuiltInPages(WikiConfig.builtInPagesList, itemSet);
					refresh_sync(itemSet);
				} catch (IOException e) {
					log.warn("I/O exception in source " + getPrefix(), e);
					System.exit(-1);
				}
			}
		}, getPrefix() + "-refresh");
		// Priority 2 is below Thread.NORM_PRIORITY (5), so indexing gives way to normal-priority
		// threads.
		this.indexThread.setPriority(2);
		this.indexThread.start();
	}

	@Override
	public ServiceState getServiceState() {
		return this.serviceState;
	}

	public void refreshBuiltInPages(Iterable<String> pageNames, IItemSet itemSet) throws IOException {
		for (String pageName : pageNames) {
			indexPageWithName(pageName, itemSet);
		}
	}

	@Override
	public void addBuiltIns(IItemSet itemSet) {
		MyBases.addMetadata(itemSet, this);
	}

	@Override
	public Vocabulary getVocabulary() {
		return VocabularySourceJspWiki._VOC;
	}

	@Override
	public String getLabel() {
		return "JspWiki";
	}

	@Override
	public XId getId() {
		// This is the same id that refresh_sync uses to find the item that holds the index stats.
		return KSources.getSourceId(this);
	}
}
