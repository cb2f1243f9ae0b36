/*
 * Turns an icon and label into a clickable header that shows or hides a separate content widget,
 * firing an OpenEvent or CloseEvent with the panel as both source and target. The icon and label
 * come in through UiBinder child tags and go into an inline FlowPanel. That panel sits inside a
 * FocusPanel that takes the clicks. The isShowing flag holds the state: a click toggles it, and
 * open and close act only when the state would change. setContent must run before any click, open
 * or close, because showing and hiding call setVisible on the content. setContent itself does not
 * change the content's visibility.
 */
package com.valtevex.common.client.view;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.event.logical.shared.HasOpenHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * An icon with a label that shows or hides a content widget when clicked.
 * Fires {@link OpenEvent}s and {@link CloseEvent}s on state changes.
 */
public class IconWithLabelDisclosurePanel extends Composite implements HasOpenHandlers<IconWithLabelDisclosurePanel>,
        HasCloseHandlers<IconWithLabelDisclosurePanel> {
	
	private static final Logger log = LoggerFactory.getLogger(IconWithLabelDisclosurePanel.class);
	
	private Image image;
	private Widget label;
	private Widget content;
	
	/**
	 * False at first and changed only in showContent and hideContent; this flag is the only record
	 * of whether the content is open.
	 */
	private boolean isShowing;
	
	private final FlowPanel panel;
	private final FocusPanel togglePanel = new FocusPanel();
	
	public IconWithLabelDisclosurePanel() {
		this.panel = new FlowPanel();
		// Inline display keeps the icon and label flowing with the surrounding text instead of
		// forming a block.
		this.panel.getElement().getStyle().setDisplay(Style.Display.INLINE);
		// A click anywhere on the focus panel, on the icon or the label, flips the state.
		this.togglePanel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				toggle();
			}
		});
		this.togglePanel.add(this.panel);
		
		initWidget(this.togglePanel);
	}
	
	private void toggle() {
		if(this.isShowing) {
			hideContent();
		} else {
			showContent();
		}
	}
	
	public void open() {
		// Unlike a click, open does nothing and fires no event when the content is already shown.
		if(this.isShowing) {
			return;
		}
		showContent();
	}
	
	public void close() {
		if(!this.isShowing) {
			return;
		}
		hideContent();
	}

	private void showContent() {
	    // The flag is set before the event fires, so a handler that calls open or close sees the
	    // new state and returns early.
	    this.isShowing = true;
	    this.content.setVisible(true);
	    OpenEvent.fire(this, this);
    }
	
	private void hideContent() {
	    this.isShowing = false;
	    this.content.setVisible(false);
	    CloseEvent.fire(this, this);
    }

	public void setContent(Widget content) {
        this.content = content;
    }
	
	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<IconWithLabelDisclosurePanel> handler) {
		return addHandler(handler, CloseEvent.getType());
	}
	
	@Override
	public HandlerRegistration addOpenHandler(OpenHandler<IconWithLabelDisclosurePanel> handler) {
		return addHandler(handler, OpenEvent.getType());
	}
	
	@UiChild(limit = 1, tagname = "icon")
	public void addIcon(Widget w) {
		// The assert only runs when assertions are enabled; without it, a non-Image still fails at
		// the cast.
		assert w instanceof Image;
		this.image = (Image)w;
		this.panel.add(this.image);
	}
	
	@UiChild(limit = 1, tagname = "label")
	public void addLabel(Widget w) {
		// Unlike addIcon there is no cast, so with assertions off any widget is accepted here.
		assert w instanceof Label;
		this.label = w;
		this.panel.add(this.label);
	}
	
}
