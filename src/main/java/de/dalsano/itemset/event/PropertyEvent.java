/*
 * Carries one change to a property through a GWT event bus: the property, the kind of atomic
 * change, and the old and new content, handed to each PropertyEventHandler through dispatch.
 * Handlers that listen to all properties register under TYPE, while source-scoped listeners use
 * the separate PropertySourceEvent class.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;

import org.xydra.core.model.delta.AtomicChangeType;

/**
 * A property has changed.
 */
public class PropertyEvent extends Event<PropertyEvent.PropertyEventHandler> {

	/**
	 * Registration key for unscoped property listeners; ItemSetListeners.addPropertyListener
	 * without an id adds handlers under it.
	 */
	public static final Type<PropertyEventHandler> TYPE = new Type<PropertyEventHandler>();

	private final AtomicChangeType changeType;
	private final CBrowserRenderableContent newContent;
	private final CBrowserRenderableContent oldContent;
	private final IProperty property;

	public PropertyEvent(IProperty property, AtomicChangeType changeType, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) {
		// With assertions enabled, a null property throws NullPointerException here, and a
		// property whose writable content holds no value fails the assertion. With assertions
		// disabled, neither case is checked.
		assert (property.getWritableContent().getContentValue() != null);
		this.property = property;
		this.changeType = changeType;
		this.oldContent = oldContent;
		this.newContent = newContent;
	}

	@Override
	protected void dispatch(PropertyEventHandler handler) {
		handler.onPropertyEvent(this);
	}

	@Override
	public final Type<PropertyEventHandler> getAssociatedType() {
		return TYPE;
	}

	public AtomicChangeType getChangeType() {
		return this.changeType;
	}

	public CBrowserRenderableContent getNewContent() {
		return this.newContent;
	}

	public CBrowserRenderableContent getOldContent() {
		return this.oldContent;
	}

	public IProperty getProperty() {
		return this.property;
	}

	@Override
	public String toString() {
		return this.changeType + " " + this.property;
	}

	/**
	 * An interface that allows the registered object to handle {@link PropertyEvent} events.
	 */
	public interface PropertyEventHandler {
		/**
		 * Called when a {@link PropertyEvent} fires.
		 * 
		 * @param event the event.
		 */
		void onPropertyEvent(PropertyEvent event);
	}

}
