/*
 * Serves the web endpoints that create items, run maintenance commands on the shared item set, and
 * look items up by name. Each handler takes a lock from ModuleManager and releases it in a finally
 * block. Item creation and commands hold the ItemSet write lock, while the name lookup holds the
 * SearchEngine read lock. Most maintenance commands switch index updating off, change the item
 * set, switch updating back on and recompute the indexes, after which items_command renders a
 * result page through ItemsVelocitySupport. The byName command hands off to renderItemByName,
 * which either redirects or renders MultipleItemsByNameVelocitySupport.
 */
package de.dalsano.dwz1.webgui.server.items;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSource;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.textsearch.spi.IContentResolver;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

@SuppressWarnings("hiding")
public class ItemsResource {

	/**
	 * Commands accepted by items_command, each with a human-readable description.
	 * ItemsVelocitySupport.commands() offers all of them to the result page.
	 */
	public enum Command {
		index("List item commands"), deleteBuiltins("Deletes all CDS built-in items and axiomatic statements"),
		addBuiltins("Adds CDS built-ins"), fixOldCrap("Repair older CDS versions (replace with up-to-date constructs)"),
		forceInference("Re-create all indexes from scratch"),
		byName("Find all items with a certain name"),
		parseAllWikiContent("Re-parse all wiki content");
		private final String desc;

		Command(String desc) {
			this.desc = desc;
		}

		public String getDescription() {
			return this.desc;
		}
	}

	private static final Logger log = LoggerFactory.getLogger(ItemsResource.class);

	/**
	 * Creates a new item
	 * 
	 * @param ctx
	 * @param res
	 * @param content
	 * @param create
	 * @throws IOException
	 */
	public void items_POST(IRestlessContext ctx, HttpServletResponse res, String content, String create)
			throws IOException {

		// Only a case-insensitive "true" allows creation. Null, empty or any other value writes a
		// plain-text message and returns before any lock is taken.
		boolean createBool = create != null && create.equalsIgnoreCase("true");
		if (!createBool) {
			log.warn("Create flag was not true");
			Writer w = ctx.getResponse().getWriter();
			w.write("Create flag was not true");
			w.flush();
			w.close();
			return;
		}

		// Change metadata for the new item uses a fixed author and a source tag made of this
		// class's canonical name plus "-items_POST".
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("UnknownAuthor",
				ItemsResource.class.getCanonicalName() + "-items_POST");

		try {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();

			IMyBase myBase = ModuleManager.get().getMyBase();

			// check if there are any items with this name yet
			Set<XId> set = MyBases.getItemIdsByName(myBase, content);

			// The ids are looked up before getOrCreateNameItem, so the empty check below can tell
			// a newly created item from one that already existed under this name.
			IItem item = MyBases.getOrCreateNameItem(myBase, content, changeData);
			log.info("Created item " + item);

			// if the item is new, update auto-links
			if (set.isEmpty()) {
				// The auto-link update runs only when no item had this name before, and it is
				// given the item's current content value.
				WikiFacet.updateAutoLinks(myBase, item.getId(), null, item.getContent().getContentValue());
			}

			// redirect to the item
			ctx.getResponse().sendRedirect(Router.get().url_item(item.getId()));
		} catch (AmbiguousNameException e) {
			boolean caseMatters = false;
			// redirect to items/byName
			ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(false)));
		} finally {
			// Runs on every path, including the redirect taken after an ambiguous name.
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
		}

	}

	/**
	 * E.g., rebuild object inference (facets) after change or efficiency update
	 * 
	 * @param ctx
	 * @param commandStr
	 * @param name
	 *            only used by the byName command
	 * @throws IOException
	 */
	public void items_command(IRestlessContext ctx, HttpServletResponse res, String commandStr, String name)
			throws IOException {

		// Stays false unless a command branch completes, and is passed to the result page to
		// report the outcome.
		boolean success = false;

		try {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();

			Command command;
			try {
				// Enum.valueOf throws for a null or unknown name such as "foo". The catch then
				// falls back to index, which only renders the command list with success true.
				command = Command.valueOf(commandStr);
			} catch (Exception e) {
				command = Command.index;
			}

			IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
			IMyBase myBase = ModuleManager.get().getMyBase();
			switch (command) {
			case index:
				success = true;
				break;
			case addBuiltins: {
				// Index updating is off while the built-ins change and is switched back on before
				// reCompute, so the indexes are rebuilt by one recompute after the bulk change.
				myBase.indexManager().setUpdating(false);
				MyBases.addBuiltins(myBase, iop);
				myBase.indexManager().setUpdating(true);
				myBase.indexManager().reCompute(iop);
				success = true;
				break;
			}
			case byName: {
				// A null or empty name redirects to the tag cloud. Both branches return without
				// rendering the result page, and the finally block still releases the write lock.
				if (name == null || name.length() == 0) {
					log.warn("items/byName with no name");
					res.sendRedirect(Router.get().url_items_tagcloud());
					return;
				} else {
					// display an HTML page where only item names that match
					// 'name'
					renderItemByName(ctx, res, name);
				}
				return;
			}
			case deleteBuiltins: {
				myBase.indexManager().setUpdating(false);
				ItemSets.deleteBuiltinItems(myBase.itemSet());
				myBase.indexManager().setUpdating(true);
				myBase.indexManager().reCompute(iop);
				success = true;
				break;
			}
			case fixOldCrap: {
				// delete obsolete / wrong ids

				// disable updating for speed
				myBase.indexManager().setUpdating(false);

				// Change metadata attributed to "_system", used by the deletions below.
				IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("_system", "fixOldCrap");

				// special case: replace an obsolete id
				XId cdsRelTypeRelation = XX.toId("cds-rel-type_relation");

				// replaceItemId is called before deleteItemId, so the old id still exists while it
				// is being replaced by CDS type_relation.
				ItemSets.replaceItemId(myBase.itemSet(), cdsRelTypeRelation, CDS.INSTANCE.type_relation);
				ItemSets.deleteItemId(myBase.itemSet(), cdsRelTypeRelation, changeData);

				// delete wrong relations
				myBase.itemSet().deleteItem(XX.toId("wikilink"), changeData);
				myBase.itemSet().deleteItem(XX.toId("autolink"), changeData);

				// enable updating and recompute indexes again
				myBase.indexManager().setUpdating(true);
				myBase.indexManager().reCompute(iop);

				success = true;
				break;
			}
			case forceInference: {
				// mark indexes as outdated
				myBase.indexManager().markAsDirty();
				// Unlike the other branches, this one never switches updating off. markAsDirty
				// flags every index so that reCompute rebuilds them from scratch.
				myBase.indexManager().setUpdating(true);
				// run recompute
				myBase.indexManager().reCompute(iop);
				success = true;
				break;
			}
			case parseAllWikiContent: {

				// copy list because we will modify item set, and cannot iterate
				// while iterating
				List<IItem> itemList = Iterators.toList(Iterators.filter(myBase.itemSet().items(), new IFilter<IItem>() {
					@Override
					public boolean matches(IItem context) {
						// Keeps only items that have a wiki source.
						return WikiItem.getWikiSource(context) != null;
					}
				}));

				// Exposes the snapshot list to parseWikiContent, with itemCount equal to the
				// number of wiki items found.
				IItemSource wikiSource = new IItemSource() {

					@Override
					public Iterator<IItem> items() {
						return itemList.iterator();
					}

					@Override
					public long itemCount() {
						return itemList.size();
					}

				};

				DwzModel.parseWikiContent(wikiSource, myBase, iop);
				success = true;
				break;
			}
			}

		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
		}

		// Reached only by commands that leave the switch normally. It receives the raw commandStr
		// rather than the parsed enum, so an unknown command shows as typed with the index result.
		ItemsVelocitySupport velocitySupport = ItemsVelocitySupport.create(ctx, commandStr, success);
		RenderTool.renderPage(ctx, velocitySupport);
	}

	public void renderItemByName(IRestlessContext ctx, HttpServletResponse res, String name) throws IOException {

		// Takes the SearchEngine read lock. When called from items_command, the same thread
		// already holds the ItemSet write lock.
		ModuleManager.get().locks(MyBaseComponent.SearchEngine).readLock().lock();
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();
			IContentResolver<XId> contentResolver = myBase.contentResolver();

			CanonicalName canonicalName = CanonicalName.create(name);

			// The name is made canonical first, and the iterator is drained into a list so the
			// result count can decide the response.
			ClosableIterator<XId> itemIdIt = myBase.nameIndex().searchItemIdsByName(canonicalName, contentResolver);
			List<XId> itemIds = Iterators.toList(itemIdIt);

			// Zero ids redirect to fulltext search for the raw name. Exactly one id redirects to
			// that item, and two or more render a page listing them.
			if (itemIds.isEmpty()) {
				// nothing found
				res.sendRedirect(Router.get().url_query_items_fulltext(name));
				return;
			} else {
				if (itemIds.size() == 1) {
					res.sendRedirect(Router.get().url_item(itemIds.get(0)));
				} else {
					MultipleItemsByNameVelocitySupport velocitySupport = MultipleItemsByNameVelocitySupport.create(ctx, name,
							itemIds);
					RenderTool.renderPage(ctx, velocitySupport);
				}
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.SearchEngine).readLock().unlock();
		}

	}

}
