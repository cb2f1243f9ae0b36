package com.valtevex.common.client.view.forms;

import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import org.xydra.annotations.LicenseApache;

/**
 * Simple tooltip logic. Add content and attach to a widget. Open and close by
 * hand on your demand.
 */
@LicenseApache(project = "gwt-eye-candy")
public class Tooltip {
	/**
	 * The first word names the side of the widget; the second names the alignment along that side.
	 */
	public enum TooltipPosition {
		/**
		 * place below widget, left aligned (default)
		 */
		BELOW_LEFT,
		/**
		 * place below widget, center aligned
		 */
		BELOW_CENTER,
		/**
		 * place below widget, right aligned
		 */
		BELOW_RIGHT,
		/**
		 * place above widget, left aligned
		 */
		ABOVE_LEFT,
		/**
		 * place above widget, center aligned
		 */
		ABOVE_CENTER,
		/**
		 * place above widget, right aligned
		 */
		ABOVE_RIGHT,
		/**
		 * place left of widget, top aligned
		 */
		LEFT_TOP,
		/**
		 * place left of widget, middle aligned
		 */
		LEFT_MIDDLE,
		/**
		 * place left of widget, bottom aligned
		 */
		LEFT_BOTTOM,
		/**
		 * place right of widget, top aligned
		 */
		RIGHT_TOP,
		/**
		 * place right of widget, middle aligned
		 */
		RIGHT_MIDDLE,
		/**
		 * place right of widget, bottom aligned
		 */
		RIGHT_BOTTOM
		
	}
	
	private final PopupPanel popupPanel = new PopupPanel();
	private final SimplePanel panel = new SimplePanel();
	private final SimplePanel wrapper = new SimplePanel(); // a wrapper to place
	                                                       // it relative to the
	                                                       // popup
	private Widget widget;
	
	private boolean showing; // set to true when task for showing is scheduled
	                         // and to false when tooltip is finally hidden
	
	public void hideTooltip() {
		// Clearing the flag also cancels a pending showTooltipDelayed, because
		// showTooltipTechnically checks it.
		this.showing = false;
		this.popupPanel.hide();
	}
	
	private static boolean isMouseOutOfWidget(MouseEvent<?> event, Widget widget) {
		int x = event.getClientX();
		int y = event.getClientY();
		return (x <= widget.getAbsoluteLeft() || x >= widget.getAbsoluteLeft() + widget.getOffsetWidth() || y <= widget
		        .getAbsoluteTop() || y >= widget.getAbsoluteTop() + widget.getOffsetHeight());
	}
	
	private TooltipPosition position = TooltipPosition.BELOW_LEFT;
	
	public Tooltip() {
		// The stylesheet is injected before its class name is used, so the tooltip style exists in
		// the page.
		CommonResourceBundle.INSTANCE.css().ensureInjected();
		this.panel.setStyleName(CommonResourceBundle.INSTANCE.css().tooltip());
		// Relative positioning lets CSS inside the tooltip panel place elements relative to this
		// wrapper.
		this.wrapper.getElement().getStyle().setPosition(Style.Position.RELATIVE);
		this.wrapper.add(this.panel);
		this.popupPanel.add(this.wrapper);
	}
	
	public Tooltip(IsWidget content) {
		this();
		this.panel.setWidget(content);
	}
	
	public Tooltip setContent(IsWidget content) {
		this.panel.setWidget(content);
		return this;
	}
	
	public Tooltip setText(String text) {
		this.panel.setWidget(new Label(text));
		return this;
	}
	
	public Tooltip setHtml(SafeHtml html) {
		this.panel.setWidget(new HTML(html));
		return this;
	}
	
	/**
	 * Customize the tooltips position. The default position is
	 * {@link TooltipPosition#BELOW_LEFT}, i.e. left aligned below the parent
	 * widget to attach this tooltip to
	 * 
	 * @param position
	 * @return this tooltip
	 */
	public Tooltip setPosition(TooltipPosition position) {
		this.position = position;
		return this;
	}
	
	/**
	 * Must be called before any show method. The position callback and the follow loop read this
	 * widget's geometry.
	 */
	public Tooltip attachTo(Widget widget) {
		this.widget = widget;
		return this;
	}
	
	public Tooltip setStyleName(String style) {
		this.panel.setStyleName(style);
		return this;
	}
	
	public Tooltip addStyleName(String style) {
		this.panel.addStyleName(style);
		return this;
	}
	
	static class Box {
		public int x, y, width, height;
		
		public Box(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		
		public boolean isEqual(Box other) {
			return this.x == other.x && this.y == other.y && this.width == other.width && this.height == other.height;
		}
	}
	
	private Box widgetBox = new Box(0, 0, 0, 0);
	
	/**
	 * Measured only in POSITION_CALLBACK. moveTooltipIfNecessary reuses these sizes, so content
	 * changed while showing is not re-measured.
	 */
	protected int popupOffsetWidth, popupOffsetHeight;
	
	static class Pos {
		int x, y;
		
		public Pos(int x, int y) {
			super();
			this.x = x;
			this.y = y;
		}
		
	}
	
	/**
	 * setPopupPositionAndShow runs this after laying the popup out unseen, so its offset size is
	 * known before it is placed.
	 */
	final PopupPanel.PositionCallback POSITION_CALLBACK = new PopupPanel.PositionCallback() {
		
		@Override
		public void setPosition(int offsetWidth, int offsetHeight) {
			Tooltip.this.popupOffsetWidth = offsetWidth;
			Tooltip.this.popupOffsetHeight = offsetHeight;
			Tooltip.this.widgetBox = new Box(Tooltip.this.widget.getAbsoluteLeft(),
			        Tooltip.this.widget.getAbsoluteTop(), Tooltip.this.widget.getOffsetWidth(),
			        Tooltip.this.widget.getOffsetHeight());
			Pos pos = calcPopupPos(Tooltip.this.widgetBox);
			Tooltip.this.popupPanel.setPopupPosition(pos.x, pos.y);
		}
	};
	
	public void showTooltipDelayed(int delay) {
		this.showing = true;
		// The first run comes after delay and is skipped, so the tooltip appears after about two
		// delays. For example, delay 300 shows it after roughly 600 ms.
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
			private boolean ran = false;
			
			@Override
			public boolean execute() {
				if(!this.ran) {
					this.ran = true; // first pass skipped!
					return true; // and run again
				} else {
					showTooltipTechnically();
					return false; // and don't run again
				}
			}
		}, delay);
	}
	
	public void showTooltip() {
		this.showing = true;
		showTooltipTechnically();
	}
	
	private void showTooltipTechnically() {
		
		// Lets hideTooltip abort a show that was scheduled earlier.
		if(!this.showing) {
			return; // aborted
		}
		
		this.popupPanel.setPopupPositionAndShow(this.POSITION_CALLBACK);
		
		// follow the widget while the tooltip is visible
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
			@Override
			public boolean execute() {
				moveTooltipIfNecessary();
				// Polls every 200 ms and repeats as long as the popup is showing.
				return Tooltip.this.popupPanel.isShowing();
			}
		}, 200);
	}
	
	/**
	 * margin makes the popup overlap the widget by 1px. For a widget at y=100 with height 20, a
	 * popup placed below gets y=119. A popup 30 high placed above gets y=100-30+1=71. For
	 * centering, a widget at x=100 with width 200 and a popup 100 wide gives x=150; odd
	 * differences truncate.
	 */
	protected Pos calcPopupPos(Box widgetBox) {
		int x = 0;
		int y = 0;
		// pixels by which the popup overlaps the widget
		int margin = 1;
		switch(this.position) {
		case ABOVE_CENTER:
			x = widgetBox.x + (widgetBox.width - this.popupOffsetWidth) / 2;
			y = widgetBox.y - this.popupOffsetHeight + margin;
			// Double concatenation yields a decimal string. For example, a 200px widget gives
			// "180.0px", so above and below placements size the panel to 90% of the widget width.
			this.panel.setWidth(0.9 * widgetBox.width + "px");
			break;
		case ABOVE_LEFT:
			x = widgetBox.x;
			y = widgetBox.y - this.popupOffsetHeight + margin;
			this.panel.setWidth(0.9 * widgetBox.width + "px");
			break;
		case ABOVE_RIGHT:
			x = widgetBox.x + widgetBox.width - this.popupOffsetWidth;
			y = widgetBox.y - this.popupOffsetHeight + margin;
			this.panel.setWidth(0.9 * widgetBox.width + "px");
			break;
		case BELOW_CENTER:
			x = widgetBox.x + (widgetBox.width - this.popupOffsetWidth) / 2;
			y = widgetBox.y + widgetBox.height - margin;
			this.panel.setWidth(0.9 * widgetBox.width + "px");
			break;
		case BELOW_LEFT:
			x = widgetBox.x;
			y = widgetBox.y + widgetBox.height - margin;
			this.panel.setWidth(0.9 * widgetBox.width + "px");
			break;
		case BELOW_RIGHT:
			x = widgetBox.x + widgetBox.width - this.popupOffsetWidth;
			y = widgetBox.y + widgetBox.height - margin;
			this.panel.setWidth(0.9 * widgetBox.width + "px");
			break;
		// Left and right placements leave the panel width unchanged.
		case LEFT_TOP:
			x = widgetBox.x - this.popupOffsetWidth + margin;
			y = widgetBox.y;
			break;
		case LEFT_MIDDLE:
			x = widgetBox.x - this.popupOffsetWidth + margin;
			y = widgetBox.y + (widgetBox.height - this.popupOffsetHeight) / 2;
			break;
		case LEFT_BOTTOM:
			x = widgetBox.x - this.popupOffsetWidth + margin;
			y = widgetBox.y + widgetBox.height - this.popupOffsetHeight;
			break;
		case RIGHT_TOP:
			x = widgetBox.x + widgetBox.width - margin;
			y = widgetBox.y;
			break;
		case RIGHT_MIDDLE:
			x = widgetBox.x + widgetBox.width - margin;
			y = widgetBox.y + (widgetBox.height - this.popupOffsetHeight) / 2;
			break;
		case RIGHT_BOTTOM:
			x = widgetBox.x + widgetBox.width - margin;
			y = widgetBox.y + widgetBox.height - this.popupOffsetHeight;
			break;
		}
		return new Pos(x, y);
	}
	
	protected void moveTooltipIfNecessary() {
		Box currentBox = new Box(this.widget.getAbsoluteLeft(), this.widget.getAbsoluteTop(), this.widget
		        .getOffsetWidth(), this.widget.getOffsetHeight());
		// The popup is moved only when the widget has moved or resized, not on every poll.
		if(!currentBox.isEqual(this.widgetBox)) {
			this.widgetBox = currentBox;
			Pos pos = calcPopupPos(this.widgetBox);
			this.popupPanel.setPopupPosition(pos.x, pos.y);
		}
	}
	
	public void showHTML(SafeHtml html) {
		// Reuses an existing HTML widget and replaces only its markup.
		if(this.panel.getWidget() instanceof HTML) {
			((HTML)this.panel.getWidget()).setHTML(html);
		} else {
			this.panel.setWidget(new HTML(html));
		}
		showTooltip();
	}
	
	public void showWidget(IsWidget widget) {
		this.panel.setWidget(widget);
		showTooltip();
	}
	
}
