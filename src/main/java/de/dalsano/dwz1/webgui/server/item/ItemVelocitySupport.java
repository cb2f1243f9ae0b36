/*
 * Holds the data a template needs to render one item page: the entity id, the entity itself and
 * the edited range. ItemResource builds it through create, sets state and the edit range, then
 * passes it to RenderTool. When no entity is supplied, the item is looked up from MyBase on first
 * use and cached.
 */
package de.dalsano.dwz1.webgui.server.item;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.p13n.shared.Personalisation;

import org.xydra.base.XId;
import org.xydra.restless.IRestlessContext;

public class ItemVelocitySupport extends DwzBaseVelocitySupport {

	/**
	 * The edited range comes from the start and end request parameters, set by ItemResource before
	 * rendering.
	 */
	private int editEnd;
	private int editStart;

	/**
	 * Transient, so it is not serialised with this object. It stays null until getItem fills it.
	 */
	private transient IEntity entity;

	private XId entityId;

	public static ItemVelocitySupport create(final IRestlessContext ctx, XId entityId, IEntity entity,
			ItemCommand itemCommand) {
		assert entityId != null;
		final Personalisation p13n = ModuleManager.get().getPersonalisation();
		final ItemVelocitySupport velocitySupport = new ItemVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), itemCommand, entityId, entity);
		return velocitySupport;
	}

	public ItemVelocitySupport(final Personalisation p13n, final String[] messagePackages, final String requestId,
			final ItemCommand itemCommand, final XId itemId, final IEntity entity) {
		super(p13n, messagePackages, requestId, "item", itemCommand.toString(), false);
		this.entityId = itemId;
		this.entity = entity;
	}

	public int getEditEnd() {
		return this.editEnd;
	}

	public int getEditStart() {
		return this.editStart;
	}

	/**
	 * @return may return null
	 */
	public IItem getItem() {
		// Looks the entity up again if none was supplied or it was not found before.
		if (this.entity == null) {
			this.entity = getMyBase().itemSet().getEntityById(getItemId());
		}
		// An entity that exists but is not an IItem gives null, just as a missing one does.
		if (this.entity instanceof IItem) {
			return (IItem) this.entity;
		} else {
			return null;
		}
	}

	public XId getItemId() {
		return this.entityId;
	}

	@Override
	public String getTitle() {
		final IMyBase myBase = getMyBase();
		IItem item = myBase.itemSet().getItemById(this.entityId);
		// An unknown id gives a placeholder title instead of failing. Otherwise an empty action
		// gives "Name (Item)" and a non-empty one gives "Name (Item-action)".
		if (item == null)
			return "Unknown Id: " + this.entityId;
		return getItem().getDisplayString() + " (Item" + (getAction().length() > 0 ? "-" + getAction() : "") + ")";
	}

	public void setEditEnd(final int end) {
		this.editEnd = end;
	}

	public void setEditStart(final int start) {
		this.editStart = start;
	}

	public void setItemId(final XId itemId) {
		this.entityId = itemId;
	}
}
