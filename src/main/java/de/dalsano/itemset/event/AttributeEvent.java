/*
 * Carries one attribute change of one entity through a GWT event bus. The constructor captures the
 * entity id, attribute id and old and new values, and the bus calls dispatch to hand the event to
 * each registered AttributeEventHandler. TYPE is the shared key under which these handlers are
 * registered and looked up.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * An attribute has changed.
 */
public class AttributeEvent extends Event<AttributeEvent.AttributeEventHandler> {

	/**
	 * One static instance serves all AttributeEvents; getAssociatedType returns it so the bus
	 * finds the handlers registered under it.
	 */
	public static final Type<AttributeEventHandler> TYPE = new Type<AttributeEventHandler>();

	private final XId attributeId;
	private final XId entityId;
	private final XValue newValue;
	private final XValue oldValue;

	/**
	 * Old and new values may be null; the two ids are checked only when assertions are enabled.
	 */
	public AttributeEvent(XId entityId, XId attributeId, XValue oldValue, XValue newValue) {
		assert entityId != null;
		assert attributeId != null;
		this.entityId = entityId;
		this.attributeId = attributeId;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	protected void dispatch(AttributeEventHandler handler) {
		handler.onAttributeEvent(this);
	}

	@Override
	public final Type<AttributeEventHandler> getAssociatedType() {
		return TYPE;
	}

	public XId getAttributeId() {
		return this.attributeId;
	}

	public XId getEntityId() {
		return this.entityId;
	}

	public XValue getNewValue() {
		return this.newValue;
	}

	public XValue getOldValue() {
		return this.oldValue;
	}

	@Override
	public String toString() {
		// Shows only the entity id and the new value; the attribute id and old value are left out.
		return this.entityId + "='" + this.newValue + "'";
	}

	/**
	 * An interface that allows the registered object to handle {@link AttributeEvent} events.
	 */
	public interface AttributeEventHandler {
		/**
		 * Called when a {@link AttributeEvent} fires.
		 * 
		 * @param event the event.
		 */
		void onAttributeEvent(AttributeEvent event);
	}

}
