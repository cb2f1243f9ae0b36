package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.RootPanel;

import org.xydra.core.serialize.json.ParseNumber;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Static util methods for dealing with GWT browser events.
 * 
 * 
 */
public class EventUtil {
	
	private static final Logger log = LoggerFactory.getLogger(EventUtil.class);
	
	/**
	 * @param event
	 * @return a short string dump of the key data of the event
	 */
	public static String dumpEvent(Event event) {
		if (event == null)
			return "NULL";
		// The target is cut to 40 characters first, then newlines become spaces.
		String target = event.getEventTarget().toString();
		target = target.substring(0, Math.min(target.length(), 40));
		target = target.replaceAll("\n", " ");
		StringBuilder sb = new StringBuilder();
		sb.append("EVENT ").append(event.toString()).append(".").append(event.getType());
		sb.append(": ");
		sb.append(" ").append(target);
		// A key code of 0 is treated as "no key" and omitted.
		if (event.getKeyCode() != 0) {
			sb.append(" keycode = " + event.getKeyCode());
		}
		return sb.toString();
	}
	
	/**
	 * 0x7f41ffd OR 0xffffff, which evaluates to 0x7ffffff.
	 */
	public static final int EVENT_ALL = 0x7f41ffd
			| ParseNumber.parseInt("111111111111111111111111", 2);
	
	/**
	 * Equals EVENT_ALL with the bits 0x70 cleared.
	 */
	public static final int EVENT_USED = 134217615;
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		System.out.println(Integer.toHexString(EVENT_ALL));
		System.out.println(ParseNumber.parseInt("111111111111111111111111", 2));
	}
	
	public static void logBrowserEvent(Event event) {
		log.info("''''' " + dumpEvent(event));
	}
	
	/**
	 * Dummy {@link EventListener} that simply logs all {@link Event DOM events} it receives.
	 */
	private static class AllListener implements EventListener {
		@Override
		public void onBrowserEvent(Event event) {
			logBrowserEvent(event);
		}
	}
	
	/**
	 * Sinks the {@link #EVENT_USED} events on the root panel and logs every event received at the body.
	 */
	public static void startEventListening() {
		// Bits are sunk on the root panel. DOM.setEventListener replaces whatever listener the
		// body element had.
		listenToEvents(EVENT_USED);
		Element body = RootPanel.getBodyElement();
		Element bodyElem = body;
		DOM.setEventListener(bodyElem, new AllListener());
		log.info("Event listening for debugging activated");
	}
	
	public static void listenToEvents(int eventBitsToAdd) {
		RootPanel.get().sinkEvents(eventBitsToAdd);
	}
	
	/**
	 * Only unsinks the given bits. The logging listener stays on the body.
	 */
	public static void stopListenToEvents(int eventBitsToRemove) {
		RootPanel.get().unsinkEvents(eventBitsToRemove);
	}
}
