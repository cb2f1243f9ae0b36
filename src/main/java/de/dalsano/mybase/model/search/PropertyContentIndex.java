/*
 * Keeps a TextIndex of property content keyed by property ID, fed by property add, remove and
 * change callbacks. Each callback turns the content into a string and hands old and new text to
 * the text index's update call, with null standing for the side that does not exist. getStats also
 * forces the index to be computed before answering.
 */
package de.dalsano.mybase.model.search;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.textsearch.text.TextIndex;

import org.xydra.base.Base;
import org.xydra.base.XId;

public class PropertyContentIndex extends AbstractIndexOnTextIndex implements IItemSetManagedIndex,
        IItemSetPropertyIndex {
	
	public PropertyContentIndex(IndexManager indexManager, TextIndex<XId> textIndex, EventBus eventBus) {
		super(indexManager, textIndex, Base.toId("_indexPropertyContent"), "Property Content Index");
	}
	
	@Override
	public XId getId() {
		return Base.toId("_indexPropertyContent");
	}
	
	public void updateIndexPropertyContent(String oldString, String newString, XId id) {
		this.textIndex.updateIndexText(oldString, newString, id);
	}
	
	@Override
	public String getStats() {
		ensureIsComputed(null);
		return "no stats";
	}
	
	@Override
	public void onPropertyAdd(IProperty property, CBrowserRenderableContent newContent) throws Exception {
		// newContent is dereferenced without a null check, so callers must pass non-null content.
		updateIndexPropertyContent(null, newContent.getContentAsString(), property.getId());
	}
	
	@Override
	public void onPropertyRemove(IProperty property, CBrowserRenderableContent oldContent) throws Exception {
		updateIndexPropertyContent(oldContent.getContentAsString(), null, property.getId());
	}
	
	@Override
	public void onPropertyChange(IProperty property, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) throws Exception {
		// Both contents must be non-null here; an unchanged string is still passed through the
		// update call.
		updateIndexPropertyContent(oldContent.getContentAsString(), newContent.getContentAsString(),
		        property.getId());
	}
	
}
