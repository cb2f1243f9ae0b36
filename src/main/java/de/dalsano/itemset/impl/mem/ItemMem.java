/*
 * In-memory item: an entity that adds a reference flag and a content object whose wrapped value
 * starts as null. Its display string and debug text are produced by Items from the owning item set
 * and this item's id.
 */
package de.dalsano.itemset.impl.mem;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.impl.BrecNativeXydraValue;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.Items;

import org.xydra.base.XId;

public class ItemMem extends AbstractEntityMem implements IItem {

	/**
	 * False until setIsReference changes it.
	 */
	private boolean isReference = false;

	/**
	 * getContent and getWritableContent return this same object, so changes made through the
	 * writable view are seen by readers.
	 */
	private final CWritableBrowserRenderableContent content = new BrecNativeXydraValue(null);

	public ItemMem(ItemSetMem itemSet, XId id) {
		super(itemSet, id);
	}

	@Override
	public boolean isReference() {
		return this.isReference;
	}

	@Override
	public CBrowserRenderableContent getContent() {
		return this.content;
	}

	@Override
	public CWritableBrowserRenderableContent getWritableContent() {
		return this.content;
	}

	@Override
	public String getDisplayString() {
		return Items.getDisplayString(this.itemSet(), getId());
	}

	@Override
	public void setIsReference(boolean isReference) {
		this.isReference = isReference;
	}

	@Override
	public String toDebugString() {
		return "item " + getId() + "=" + Items.getDisplayString(this.itemSet(), getId());
	}

}
