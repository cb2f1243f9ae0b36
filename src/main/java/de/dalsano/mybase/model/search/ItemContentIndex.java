/*
 * Indexes the full content string of each item in a TextIndex keyed by item ID, refreshing it
 * whenever an item's content changes. Each change hands the old and new text to the text index's
 * update call, which replaces the earlier entry for that item; lookup, size and serialization come
 * from the abstract base.
 */
package de.dalsano.mybase.model.search;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.index.IItemSetItemIndex;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.textsearch.text.TextIndex;

import org.xydra.base.Base;
import org.xydra.base.XId;

public class ItemContentIndex extends AbstractIndexOnTextIndex implements IItemSetManagedIndex,
IItemSetItemIndex {
	
	public ItemContentIndex(IndexManager indexManager, TextIndex<XId> textIndex, EventBus eventBus) {
		super(indexManager, textIndex, Base.toId("_indexItemContent"), "Item Title Index");
	}
	
	@Override
	public XId getId() {
		return Base.toId("_indexItemContent");
	}
	
	private void updateIndexItemContent(String oldString, String newString, XId id) {
		this.textIndex.updateIndexText(oldString, newString, id);
	}
	
	@Override
	public String getStats() {
		return "no stats";
	}
	
	@Override
	public void onItemChange(XId itemId, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) throws Exception {
		
		String oldString = oldContent == null ? null : oldContent.getContentAsString();
		String newString = newContent == null ? null : newContent.getContentAsString();
		// Nothing is passed on when neither side yields a string, so updateIndexText always sees
		// at least one non-null text.
		if(oldString != null || newString != null) {
			updateIndexItemContent(oldString, newString, itemId);
		}
	}
	
}
