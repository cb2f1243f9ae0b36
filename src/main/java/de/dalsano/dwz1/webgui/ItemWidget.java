/*
 * Renders one item of a MyBase as HTML. On each toHtml call it looks the id up in the item set and
 * emits a DwzModel link when the item exists, otherwise the raw id inside a code element.
 */
package de.dalsano.dwz1.webgui;

import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.api.IMyBase;

import org.xydra.base.XId;

public class ItemWidget implements ToHtml {

	private final IMyBase myBase;
	private final XId itemId;

	public ItemWidget(IMyBase myBase, XId itemId) {
		assert myBase != null;
		assert itemId != null;
		this.myBase = myBase;
		this.itemId = itemId;
	}

	@Override
	public String toHtml(String indent) {
		IItem item = this.myBase.itemSet().getItemById(this.itemId);
		if (item == null) {
			return indent + "<code>" + this.itemId + "</code>";
		} else {
			return indent + DwzModel.toLink(item, "ItemWidget").toString();
		}
	}
}
