package com.valtevex.common.client.view.hover;

public interface HoverHandler {

	/**
	 * Called whenever the state of a {@link HasHoverHandlers} changes (from
	 * hovering to not hovering and vice versa, of the mouse over (or hovering
	 * over/moving on) that component.
	 * 
	 * @param hoverEvent
	 *            a {@link HoverEvent}
	 */
	public void onHoverChange(HoverEvent hoverEvent);

}
