package com.valtevex.common.client.util;

import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.valtevex.common.client.view.resources.Css;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TextBoxBase;

import java.util.ArrayList;
import java.util.List;

/**
 * An absolutely positioned list of items (a typeahead drop-down) with at most one selected item,
 * marked with the CSS class active. A click on an item selects it and fires a
 * {@link SelectionEvent}; moving the selection by code fires none.
 * 
 * @param <T> the items
 */
public class SelectableDropDown<T extends SelectableDropDown.SelectableObject> extends Composite implements
        HasSelectionHandlers<T> {

	/**
	 * An item of the drop-down.
	 */
	public interface SelectableObject {

		/**
		 * @return the item as HTML, shown as it is
		 */
		String getHtmlDisplayString();
	}

	private final Css css = CommonResourceBundle.INSTANCE.css();

	private final FlowPanel list = new FlowPanel();

	private final List<T> items = new ArrayList<T>();

	/** -1 = none */
	private int selectedIndex = -1;

	public SelectableDropDown() {
		this.css.ensureInjected();
		initWidget(this.list);
		addStyleName(this.css.dropdown());
		addStyleName(this.css.dropdownMenu());
		addStyleName(this.css.typeahead());
		// Absolute position lets positionBelow place the list by page coordinates.
		getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
		// Hidden until show() receives at least one item.
		setVisible(false);
	}

	@Override
	public HandlerRegistration addSelectionHandler(final SelectionHandler<T> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}

	/**
	 * @return the selected item or null
	 */
	public T getCurrentSelection() {
		// selectedIndex is -1 or valid for items, since show() resets it before filling the list.
		return this.selectedIndex < 0 ? null : this.items.get(this.selectedIndex);
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * Selects the next item; stays at the last one. With none selected, selects the first.
	 */
	public void moveSelectionDown() {
		// From -1 this selects item 0; with no items, -1 < -1 is false and nothing happens.
		if(this.selectedIndex < this.items.size() - 1) {
			select(this.selectedIndex + 1);
		}
	}

	/**
	 * Selects the previous item; stays at the first one.
	 */
	public void moveSelectionUp() {
		// From -1 or 0 nothing happens; moving up never clears the selection.
		if(this.selectedIndex > 0) {
			select(this.selectedIndex - 1);
		}
	}

	/**
	 * Places the drop-down on the page right below the box, aligned to its left edge.
	 */
	public void positionBelow(final TextBoxBase box) {
		final Style style = getElement().getStyle();
		style.setLeft(box.getAbsoluteLeft(), Style.Unit.PX);
		style.setTop(box.getAbsoluteTop() + box.getOffsetHeight(), Style.Unit.PX);
	}

	/**
	 * Shows these items instead of the former ones; hides the drop-down if there are none.
	 * 
	 * @param selectedIndex the item to select, -1 for none
	 */
	public void show(final List<T> newItems, final int selectedIndex) {
		this.items.clear();
		this.items.addAll(newItems);
		this.list.clear();
		// Reset before select(), so select() does not try to unstyle a widget of the cleared list.
		this.selectedIndex = -1;
		for(int i = 0; i < this.items.size(); i++) {
			// Each handler captures its own copy of the index.
			final int index = i;
			final HTML html = new HTML(this.items.get(i).getHtmlDisplayString());
			html.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					select(index);
					// Selects first, so handlers reading getCurrentSelection() already see the
					// clicked item.
					SelectionEvent.fire(SelectableDropDown.this, SelectableDropDown.this.items.get(index));
				}
			});
			this.list.add(html);
		}
		// An out-of-range index leaves nothing selected instead of failing.
		if(selectedIndex >= 0 && selectedIndex < this.items.size()) {
			select(selectedIndex);
		}
		setVisible(!this.items.isEmpty());
	}

	private void select(final int index) {
		// Moving the selection by code fires no SelectionEvent; only a click does.
		if(this.selectedIndex >= 0) {
			this.list.getWidget(this.selectedIndex).removeStyleName(this.css.active());
		}
		this.selectedIndex = index;
		this.list.getWidget(index).addStyleName(this.css.active());
	}

}
