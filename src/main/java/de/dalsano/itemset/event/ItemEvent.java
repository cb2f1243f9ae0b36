/*
 * Carries one change of an item's content through a GWT event bus: the item id plus old and new
 * content, handed to each ItemEventHandler through dispatch. TYPE is the key that handlers
 * register under.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

import org.xydra.base.XId;

/**
 * The content of an item has changed.
 * 
 */
public class ItemEvent extends Event<ItemEvent.ItemEventHandler> {
	public static final Type<ItemEventHandler> TYPE = new Type<ItemEventHandler>();

	private final XId itemId;
	private final CBrowserRenderableContent newContent;
	private final CBrowserRenderableContent oldContent;

	/**
	 * No argument is checked, so any of them may be null.
	 */
	public ItemEvent(XId itemId, CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent) {
		this.itemId = itemId;
		this.oldContent = oldContent;
		this.newContent = newContent;
	}

	@Override
	protected void dispatch(ItemEventHandler handler) {
		handler.onItemEvent(this);
	}

	@Override
	public final Type<ItemEventHandler> getAssociatedType() {
		return TYPE;
	}

	public XId getItemId() {
		return this.itemId;
	}

	public CBrowserRenderableContent getNewContent() {
		return this.newContent;
	}

	public CBrowserRenderableContent getOldContent() {
		return this.oldContent;
	}

	@Override
	public String toString() {
		// Only the item id and the new content appear; the old content is left out.
		return this.itemId + "='" + this.newContent + "'";
	}

	public interface ItemEventHandler {
		void onItemEvent(ItemEvent event);
	}

}
