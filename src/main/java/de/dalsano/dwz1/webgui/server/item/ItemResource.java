/*
 * Serves the web endpoints that show an item page and that change items, properties, attributes,
 * content and relations in the shared item set. Every handler takes a lock from ModuleManager
 * before touching the item set and releases it in a finally block, so the same lock kind must be
 * chosen on both sides. Ids arrive as strings and are turned into XIds; names are resolved through
 * MyBases.getOrCreateNameItem, and an AmbiguousNameException sends the user to a by-name listing.
 * Each write is stamped with an IChangeData naming the caller, and every handler ends by sending
 * an HTTP redirect instead of rendering.
 */
package de.dalsano.dwz1.webgui.server.item;

import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.texthtml.text.TextTool;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletResponse;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.core.XX;
import org.xydra.index.EnumUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

public class ItemResource {

	private static final Logger log = LoggerFactory.getLogger(ItemResource.class);

	/**
	 * Renders or deletes the entity named by entityIdStrOrName, or redirects to the large graph
	 * view when a canvas parameter is given. The start and end strings must parse as integers,
	 * because Integer.parseInt throws NumberFormatException on null or non-numeric input.
	 */
	public void renderItem(final IRestlessContext ctx, final HttpServletResponse res, final String entityIdStrOrName,
	        final String command, final String output, final String create, final String start, final String end)
	        throws IOException {
		assert entityIdStrOrName != null;

		final String canvas = ctx.getRequest().getParameter("canvas");
		String maxDepthStr = ctx.getRequest().getParameter("maxDepth");
		// An absent maxDepth or maxNodes parameter is forwarded as the string "-1", so the graph
		// URL always gets both values.
		maxDepthStr = maxDepthStr == null ? "-1" : maxDepthStr;
		String maxNodesStr = ctx.getRequest().getParameter("maxNodes");
		maxNodesStr = maxNodesStr == null ? "-1" : maxNodesStr;
		// The canvas check comes before any lock is taken, so this redirect returns without
		// locking.
		if (canvas != null && canvas.length() > 0) {
			res.sendRedirect(Router.get().url_graph_large(entityIdStrOrName, canvas, maxDepthStr, maxNodesStr));
			return;
		}

		// The command must name an ItemCommand constant; the assert below only catches a null
		// result when assertions are on.
		final ItemCommand itemCommand = EnumUtils.valueOf(ItemCommand.class, command);
		assert itemCommand != null;

		// lock on item set: write lock for delete, else read lock
		if (itemCommand == ItemCommand.delete) {
			// Delete changes the item set and needs exclusive access; every other command only
			// reads. The finally block repeats this same test to release the matching lock.
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();
		} else {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().lock();
		}
		try {

			final IMyBase myBase = ModuleManager.get().getMyBase();
			final IItemSet itemSet = myBase.itemSet();

			XId entityId;
			// A string that XX.toId rejects is treated as a free-text name and encoded into an XId
			// of at most 100 characters. A name longer than 100 characters is refused before
			// encoding.
			try {
				entityId = XX.toId(entityIdStrOrName);
			} catch (final IllegalArgumentException e) {
				if (entityIdStrOrName.length() > 100)
					throw new IllegalArgumentException("Given id is too long");
				entityId = XidCodec.encodeAsXId(entityIdStrOrName, 100);
			}
			assert entityId != null;
			// The entity is looked up but not checked here; it is handed to ItemVelocitySupport,
			// which looks it up again when it is null.
			final IEntity entity = itemSet.getEntityById(entityId);
			// Delete needs only the id, not the looked-up entity, and sends the user to the tag
			// cloud afterwards instead of rendering the page.
			if (itemCommand == ItemCommand.delete) {
				IChangeData changeData = ChangeDatas.createWithCreationDate_Now("WebUser", "ItemResource-renderItem");
				ItemSets.deleteEntity(itemSet, entityId, changeData);
				res.sendRedirect(Router.get().url_items_tagcloud(null));
				return;
			}
			final ItemVelocitySupport velocitySupport = ItemVelocitySupport.create(ctx, entityId, entity, itemCommand);
			velocitySupport.setState(create);
			velocitySupport.setEditStart(Integer.parseInt(start));
			velocitySupport.setEditEnd(Integer.parseInt(end));
			RenderTool.renderPage(ctx, velocitySupport);
		} finally {
			if (itemCommand == ItemCommand.delete) {
				ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
			} else {
				ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().unlock();
			}
		}
	}

	/**
	 * Stores new wiki source for the edited range of an item, creating the item if no item has
	 * that id yet. A null start means 0, while end and version must be integers. They are parsed
	 * before the lock, so bad input fails without taking it.
	 */
	public void editPage_POST(final IRestlessContext ctx, final HttpServletResponse res, final String itemIdStr,
	        String wikiSyntax, final String start, final String end, final String version) throws IOException {
		assert itemIdStr != null;
		assert !itemIdStr.isEmpty();
		Integer s = start == null ? 0 : Integer.parseInt(start);
		Integer e = Integer.parseInt(end);
		Integer v = Integer.parseInt(version);
		IMyBase myBase = ModuleManager.get().getMyBase();
		ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();
		try {
			IItemSet itemSet = myBase.itemSet();
			XId itemId = Base.toId(itemIdStr);
			IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("WebUser", "ItemResource");
			IItem item = itemSet.getOrCreateAndAddItem(itemId, changeData);
			// A null wikiSyntax is stored as the empty string, so submitting an empty form clears
			// the range instead of failing.
			String newContent = wikiSyntax == null ? "" : wikiSyntax;
			ModuleManager.get().getWikiFacet().setWikiSourceAndVersion(item, newContent, s, e, v);
			res.sendRedirect(Router.get().url_item(itemId));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
		}
	}

	/**
	 * Sets one property on an existing item under the MyBase write lock, then returns the user to
	 * the referring page. An unknown item id raises a RuntimeException, and the finally block
	 * still releases the lock.
	 */
	public void propertySetValueById_POST(final IRestlessContext ctx, final HttpServletResponse res,
	        final String itemIdStr, final String pIdStr, final String oValue) throws IOException {
		assert isNotNullOrEmpty(pIdStr);

		DWZ.get();
		final XId itemId = DwzModel.toRawId(itemIdStr);
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {
			final IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(itemId);
			if (item == null) {
				throw new RuntimeException("Found no item with id '" + itemId + "'");
			}
			assert item != null;
			DWZ.get();
			XId propId = DwzModel.toRawId(pIdStr);
			// A null or blank value is passed on as a null XValue rather than an empty string
			// value.
			final XValue pv = isNotNullOrEmpty(oValue) ? XV.toValue(oValue) : null;
			item.setProperty(propId, pv,
			        ChangeDatas.createWithLastModifiedDate_Now("WebUser", "ItemResource-propertySetValueById_POST"));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}

		// The redirect runs after the lock is released, so the write lock is never held while the
		// response is sent.
		sendRedirectToRefererOrViewItem(ctx, itemId);
	}

	/**
	 * Writes the redirect through ctx.getResponse(), so callers do not pass their own response
	 * object.
	 */
	private static void sendRedirectToRefererOrViewItem(final IRestlessContext ctx, final XId itemId)
	        throws IOException {
		final String referer = ctx.getRequest().getHeader("referer");
		if (referer != null && isSameHost(referer, ctx.getRequest().getServerName())) {
			// back to prev page
			ctx.getResponse().sendRedirect(referer);
		} else {
			// to item page
			ctx.getResponse().sendRedirect(Router.get().url_item(itemId));
		}
	}

	private static boolean isSameHost(final String url, final String serverName) {
		try {
			final URI uri = new URI(url);
			final String host = uri.getHost();
			if (host == null) {
				return uri.getScheme() == null && uri.getRawAuthority() == null;
			}
			return host.equalsIgnoreCase(serverName);
		} catch (final URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Like propertySetValueById_POST, but sets an attribute under the ItemSet write lock, passes
	 * no change data, and always redirects to the item page.
	 */
	public void attributeSetValueById_POST(final IRestlessContext ctx, final HttpServletResponse res,
	        final String itemIdStr, final String attIdStr, final String attValueString) throws IOException {
		assert isNotNullOrEmpty(attIdStr);

		DWZ.get();
		final XId itemId = DwzModel.toRawId(itemIdStr);
		ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();
		try {
			final IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(itemId);
			if (item == null) {
				throw new RuntimeException("Found no item with id '" + itemId + "'");
			}
			assert item != null;
			DWZ.get();
			final XId attId = DwzModel.toRawId(attIdStr);
			final XValue attributeValue = isNotNullOrEmpty(attValueString) ? XV.toValue(attValueString) : null;
			item.setAttribute(attId, attributeValue);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
		}

		res.sendRedirect(Router.get().url_item(itemId));
	}

	/**
	 * Replaces an item's content string and keeps wiki auto-links in step with the change. Null or
	 * empty content is rejected before the lock is taken.
	 */
	public void setStringContent_POST(final IRestlessContext ctx, final HttpServletResponse res, final String itemIdStr,
	        final String contentString) throws IOException {
		if (contentString == null || contentString.equals(""))
			throw new RuntimeException("Empty content");
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {
			DWZ.get();
			final XId itemId = DwzModel.toRawId(itemIdStr);
			final IMyBase myBase = ModuleManager.get().getMyBase();
			final IItemSet itemSet = myBase.itemSet();
			final IItem item = itemSet.getItemById(itemId);
			if (item == null)
				throw new RuntimeException("Found no item with id '" + itemId + "'");
			assert item != null;
			final CWritableBrowserRenderableContent content = item.getWritableContent();
			// The old value must be read before setContent runs, because updateAutoLinks compares
			// old and new to work out which links to change.
			final XValue oldValue = content.getContentValue();
			final XValue newValue = XV.toValue(contentString);
			final boolean changes = content.setContent(newValue, -1);
			// Auto-links are recomputed only when setContent reports a real change, so saving the
			// same text again skips that work.
			if (changes) {
				WikiFacet.updateAutoLinks(myBase, itemId, oldValue, newValue);
			}
			res.sendRedirect(Router.get().url_item(itemId.toString()));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * Sets a property given either by id or by name; a non-blank id wins over the name. A property
	 * named but not yet known is created as a name item under the same change data as the value
	 * write.
	 */
	public void propertySetValueByNameOrId_POST(final IRestlessContext ctx, final HttpServletResponse res,
	        final String itemIdStr, String pIdStr, String pName, final String propValue) throws IOException {
		assert pIdStr != null || pName != null;

		ModuleManager mm = ModuleManager.get();
		mm.locks(MyBaseComponent.MyBase).writeLock().lock();
		try {

			final IMyBase myBase = mm.getMyBase();
			final IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("UnknownUser",
			        "propertySetValueByNameOrId_POST");

			// get item
			final XId itemId = DwzModel.toRawId(itemIdStr);
			IItem item = myBase.itemSet().getItemById(itemId);
			assert item != null;

			// get property
			XId propId;
			if (isNotNullOrEmpty(pIdStr)) {
				// property already identified by id
				propId = DwzModel.toRawId(pIdStr);
			} else {
				// get or create property by name
				IItem propItem = MyBases.getOrCreateNameItem(myBase, pName, changeData);
				// A newly created name item may have no content yet, so the name is stored as its
				// content. An existing content is left as it is.
				if (propItem.getContent() == null) {
					// set name as content
					Items.setContentString(propItem, pName, -1);
				}
				propId = propItem.getId();
			}

			// get value
			final XValue pv = isNotNullOrEmpty(propValue) ? XV.toValue(propValue) : null;

			// set value
			item.setProperty(propId, pv, changeData);

			// The redirect is sent inside the try, so an AmbiguousNameException thrown earlier
			// skips it and takes the by-name redirect instead.
			sendRedirectToRefererOrViewItem(ctx, itemId);

		} catch (AmbiguousNameException e) {
			// redirect to the browse page for the ambiguous name
			boolean caseMatters = false;
			// The name is canonicalised with caseMatters false, so the listing shows every item
			// whose name differs only in case.
			ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(caseMatters)));
			return;
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}

	}

	/**
	 * Adds a statement (subject, relation, object) to the item set. Subject and object may each be
	 * given by id or by name, and a name is resolved or created just as for properties.
	 */
	public void relationAddSO_POST(final IRestlessContext ctx, final HttpServletResponse res, final String relIdStr,
	        String sIdStr, String sName, String oIdStr, String oName) throws IOException {

		assert sIdStr != null || sName != null : "subject null";
		assert oIdStr != null || oName != null : "object null";

		ModuleManager mm = ModuleManager.get();
		mm.locks(MyBaseComponent.MyBase).writeLock().lock();
		try {

			final XId relId = DwzModel.toRawId(relIdStr);

			final IItemSet itemSet = mm.getMyBase().itemSet();
			final IItem rel = itemSet.getItemById(relId);
			assert rel != null;

			IChangeData changeData = ChangeDatas.createWithCreationDate_Now("UnknownUser", "relationAddSO_POST");

			XId sId;
			if (isNotNullOrEmpty(sIdStr)) {
				// subject already identified by id
				sId = DwzModel.toRawId(sIdStr);
			} else {
				assert isNotNullOrEmpty(sName);
				// get or create subject by name
				IItem sItem = MyBases.getOrCreateNameItem(mm.getMyBase(), sName, changeData);
				sId = sItem.getId();
			}

			XId oId;
			if (isNotNullOrEmpty(oIdStr)) {
				// object already identified by id
				oId = DwzModel.toRawId(oIdStr);
			} else {
				// get or create object by name
				IItem oItem = MyBases.getOrCreateNameItem(mm.getMyBase(), oName, changeData);
				oId = oItem.getId();
			}

			// Each call gets a fresh unique statement id, so posting the same triple twice adds
			// two statements.
			final XId stmtId = Base.createUniqueId();
			itemSet.createAndAddStatement(stmtId, sId, relId, oId, changeData);
			res.sendRedirect(Router.get().url_item(relId));

		} catch (AmbiguousNameException e) {
			// redirect to the browse page for the ambiguous name
			boolean caseMatters = false;
			ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(caseMatters)));
			return;
		} finally {
			mm.locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * Links the item to a target through a relation. The relation comes from a non-blank
	 * relationIdStr, else from relationName, else the generic hasRelated relation. The target
	 * comes from an id or a name. Afterwards the user is sent back to the item page.
	 */
	public void relationAddTargetByIdNameOrId_POST(final IRestlessContext ctx, final HttpServletResponse res,
	        final String itemIdStr, String relationIdStr, String relationName, String targetIdStr, String targetName)
	        throws IOException {
		assert targetIdStr != null || targetName != null;

		ModuleManager mm = ModuleManager.get();
		mm.locks(MyBaseComponent.MyBase).writeLock().lock();
		try {

			// get item
			final XId itemId = DwzModel.toRawId(itemIdStr);
			final IItemSet itemSet = mm.getMyBase().itemSet();
			IItem item = itemSet.getItemById(itemId);
			assert item != null;

			final IChangeData changeData = ChangeDatas.createWithCreationDate_Now("UnknownUser",
			        "relationAddTargetByIdNameOrId_POST");

			// get relation
			XId relId;
			if (isNotNullOrEmpty(relationIdStr)) {
				// property already identified by id
				relId = DwzModel.toRawId(relationIdStr);
			} else {
				if (isNotNullOrEmpty(relationName)) {
					// get or create property by name
					IItem relItem = MyBases.getOrCreateNameItem(mm.getMyBase(), relationName, changeData);
					relId = relItem.getId();
				} else {
					// generic relation
					relId = CDS.INSTANCE.hasRelated.getId();
				}
			}

			// get target
			XId targetId;
			if (isNotNullOrEmpty(targetIdStr)) {
				// target already identified by id
				targetId = DwzModel.toRawId(targetIdStr);
			} else {
				// get or create target by name
				IItem targetItem = MyBases.getOrCreateNameItem(mm.getMyBase(), targetName, changeData);
				targetId = targetItem.getId();
			}

			// create relation
			final XId stmtId = Base.createUniqueId();

			// check if inverse relation was specified by the user
			final String inverseStr = ctx.getRequest().getParameter("inverse");
			// Only the exact string "true" turns on inverse mode; any other value, or none, keeps
			// the item as the subject.
			final boolean isInverse = inverseStr != null && inverseStr.equals("true");

			// Inverse mode swaps subject and object. For item A and target B, the statement (B,
			// relation, A) is stored instead of (A, relation, B).
			if (isInverse) {
				itemSet.createAndAddStatement(stmtId, targetId, relId, itemId, changeData);
			} else {
				itemSet.createAndAddStatement(stmtId, itemId, relId, targetId, changeData);
			}
			res.sendRedirect(Router.get().url_item(itemId.toString()));

		} catch (AmbiguousNameException e) {
			// redirect to the browse page for the ambiguous name
			boolean caseMatters = false;
			ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(caseMatters)));
			return;
		} finally {
			mm.locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * Null counts as empty, and so does any string that TextTool.trim shortens to length 0.
	 */
	private static boolean isNotNullOrEmpty(String s) {
		return s != null && TextTool.trim(s).length() != 0;
	}

	/**
	 * Removes the relation between the item and the target through ItemSets.removeRelated, then
	 * redirects to the item page after the lock is released. The item id is parsed before the lock
	 * is taken.
	 */
	public void relationRemoveTarget_POST(final IRestlessContext ctx, final HttpServletResponse res,
	        final String itemIdStr, final String relationIdStr, final String targetIdStr) throws IOException {
		assert relationIdStr != null;
		assert targetIdStr != null;
		ModuleManager mm = ModuleManager.get();
		final XId itemId = DwzModel.toRawId(itemIdStr);
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {
			final XId relId = DwzModel.toRawId(relationIdStr);
			final XId targetId = DwzModel.toRawId(targetIdStr);
			final IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("UnknownUser",
			        "relationRemoveTarget_POST");
			ItemSets.removeRelated(mm.getMyBase().itemSet(), itemId, relId, targetId, changeData);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
		res.sendRedirect(Router.get().url_item(itemId));
	}

}
