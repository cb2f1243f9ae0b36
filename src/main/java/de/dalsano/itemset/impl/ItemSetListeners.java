/*
 * Registers handlers for the item-set events on a caller-supplied GWT EventBus and returns the
 * HandlerRegistration the caller uses to remove them again. Each event kind has one overload for
 * all events of that type and one that takes an id and registers only for events fired with that
 * id as source.
 */
package de.dalsano.itemset.impl;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import de.dalsano.itemset.event.AttributeEvent;
import de.dalsano.itemset.event.ItemEvent;
import de.dalsano.itemset.event.PropertyEvent;
import de.dalsano.itemset.event.PropertySourceEvent;
import de.dalsano.itemset.event.StatementEvent;
import de.dalsano.itemset.event.StatementSourceEvent;

import org.xydra.base.XId;

/**
 * Helps reporting changes on an {@link IItemSet}.
 * 
 */
public class ItemSetListeners {

	public static HandlerRegistration addAttributeListener(EventBus eventBus,
	        AttributeEvent.AttributeEventHandler attributeListener) {
		return eventBus.addHandler(AttributeEvent.TYPE, attributeListener);
	}

	public static HandlerRegistration addAttributeListener(EventBus eventBus,
	        AttributeEvent.AttributeEventHandler attributeListener, XId attributeId) {
		// The attribute id is the source: handlers added here get only events fired from that id,
		// while handlers added by the overload above get every AttributeEvent.
		return eventBus.addHandlerToSource(AttributeEvent.TYPE, attributeId,
		        attributeListener);
	}

	public static HandlerRegistration addItemListener(EventBus eventBus,
	        ItemEvent.ItemEventHandler itemListener) {
		return eventBus.addHandler(ItemEvent.TYPE, itemListener);
	}

	public static HandlerRegistration addItemListener(EventBus eventBus,
	        ItemEvent.ItemEventHandler itemListener, XId itemId) {
		return eventBus.addHandlerToSource(ItemEvent.TYPE, itemId, itemListener);
	}

	public static HandlerRegistration addPropertyListener(EventBus eventBus,
	        PropertyEvent.PropertyEventHandler propertyListener) {
		return eventBus.addHandler(PropertyEvent.TYPE, propertyListener);
	}

	/**
	 * Unlike the overload above, this registers for PropertySourceEvent rather than PropertyEvent,
	 * so the listener type differs and only events fired from the given id reach it.
	 */
	public static HandlerRegistration addPropertyListener(EventBus eventBus,
	        PropertySourceEvent.PropertySourceEventHandler listener, XId id) {
		return eventBus.addHandlerToSource(PropertySourceEvent.TYPE, id, listener);
	}

	public static HandlerRegistration addStatementListener(EventBus eventBus,
	        StatementEvent.StatementEventHandler statementListener) {
		return eventBus.addHandler(StatementEvent.TYPE, statementListener);
	}

	/**
	 * Same split as for properties: source-scoped statement listeners receive
	 * StatementSourceEvent, not StatementEvent.
	 */
	public static HandlerRegistration addStatementListener(EventBus eventBus,
	        StatementSourceEvent.StatementSourceEventHandler listener, XId id) {
		return eventBus.addHandlerToSource(StatementSourceEvent.TYPE, id, listener);
	}

}
