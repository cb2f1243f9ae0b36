package com.valtevex.common.client.view.hover;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.shared.util.CommonAppState;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.HandlerRegistration;

public class HoverEvent extends Event<HoverHandler> {

	/**
	 * A normal browser-native 'mouse over' or 'mouse out' event.
	 */
	private final NativeEvent cause;

	/**
	 * <code>true</code> if the user has started hovering, <code>false</code> is
	 * the user has left the widget (=ended hovering).
	 */
	private final boolean hoverStart;

	/**
	 * Create an event.
	 * 
	 * @param event
	 * @param hoverStart
	 */
	public HoverEvent(NativeEvent event, boolean hoverStart) {
		this.cause = event;
		this.hoverStart = hoverStart;
	}

	/**
	 * @return the native event that trigger this hover event, typically a
	 *         mouseOver event (or mouseOut event).
	 */
	public NativeEvent getCause() {
		return this.cause;
	}

	public boolean isHoverStart() {
		return this.hoverStart;
	}

	public boolean isHoverEnd() {
		return !this.hoverStart;
	}

	// associated type

	public static Type<HoverHandler> TYPE = new Type<HoverHandler>();

	public static Type<HoverHandler> getTYPE() {
		return TYPE;
	}

	@Override
	public Type<HoverHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	public Widget getSource() {
		// This cast holds only when the event was fired from a source object that is a Widget.
		return (Widget) super.getSource();
	}

	@Override
	protected void dispatch(HoverHandler handler) {
		handler.onHoverChange(this);
	}

	// firers

	/**
	 * @param source
	 * @param cause
	 *            a native event
	 */
	public static void fireHoverStartFromSource(HasHoverHandlers source, NativeEvent cause) {
		// A start fires only if the stored state is not already Yes. Repeated mouse-over events
		// while hovering therefore give a single start, and any other stored state, null included,
		// lets it fire.
		if (source.getLastHoverFired() != CommonAppState.Is.Yes) {
			ClientApp.getEventBus().fireEventFromSource(new HoverEvent(cause, true), source);
			// The state is stored after firing, so a handler that reads getLastHoverFired during
			// dispatch still sees the previous state.
			source.setLastHoverFired(CommonAppState.Is.Yes);
		}
	}

	public static void fireHoverEndFromSource(HasHoverHandlers source, NativeEvent cause) {
		// This mirrors the start case: an end fires only if the stored state is not already No.
		if (source.getLastHoverFired() != CommonAppState.Is.No) {
			ClientApp.getEventBus().fireEventFromSource(new HoverEvent(cause, false), source);
			source.setLastHoverFired(CommonAppState.Is.No);
		}
	}

	// handlers

	static public HandlerRegistration addHandler(Object source, HoverHandler handler) {
		// Handlers receive only the events fired with this exact object as source.
		return ClientApp.getEventBus().addHandlerToSource(TYPE, source, handler);
	}

	// internal firing

	/**
	 * Registers {@link MouseOverEvent}-Handlers and {@link MouseOutEvent}
	 * -handlers for the given {@link HasHoverHandlers}-widget, which fire the
	 * appropriate application-level Events: {@link HoverEvent}.
	 * 
	 * @param hhh
	 */
	public static void registerHoverEventsOn(HasHoverHandlers hhh) {
		// Each call adds another pair of DOM handlers. The state check in the firers keeps a
		// second registration from firing the same start or end twice.
		hhh.asWidget().addDomHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				// This cast requires asWidget() to return the HasHoverHandlers object itself,
				// since the DOM event's source is that widget.
				HasHoverHandlers hhh = (HasHoverHandlers) event.getSource();
				fireHoverStartFromSource(hhh, event.getNativeEvent());
			}
		}, MouseOverEvent.getType());
		hhh.asWidget().addDomHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				HasHoverHandlers hhh = (HasHoverHandlers) event.getSource();
				fireHoverEndFromSource(hhh, event.getNativeEvent());
			}
		}, MouseOutEvent.getType());
	}

}
