/*
 * Same payload as PropertyEvent (property, change type, old and new content), but under its own
 * TYPE. Handlers registered for one source id through ItemSetListeners receive this event, while
 * PropertyEvent listeners do not. dispatch passes it to each PropertySourceEventHandler.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;

import org.xydra.core.model.delta.AtomicChangeType;

/**
 * A property has changed.
 * 
 */
public class PropertySourceEvent extends Event<PropertySourceEvent.PropertySourceEventHandler> {

	/**
	 * Distinct from PropertyEvent.TYPE; the bus keys handlers by this instance together with the
	 * source given at registration.
	 */
	public static final Type<PropertySourceEventHandler> TYPE = new Type<PropertySourceEventHandler>();

	private final AtomicChangeType changeType;
	private final CBrowserRenderableContent newContent;
	private final CBrowserRenderableContent oldContent;
	private final IProperty property;

	public PropertySourceEvent(IProperty property, AtomicChangeType changeType, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) {
		// Checked only with assertions enabled: the property must be non-null and its writable
		// content must hold a value.
		assert (property.getWritableContent().getContentValue() != null);
		this.property = property;
		this.changeType = changeType;
		this.oldContent = oldContent;
		this.newContent = newContent;
	}

	@Override
	protected void dispatch(PropertySourceEventHandler handler) {
		// The handler method has the same name as PropertyEventHandler's, so one class can
		// implement both and the call is chosen by parameter type.
		handler.onPropertyEvent(this);
	}

	@Override
	public final Type<PropertySourceEventHandler> getAssociatedType() {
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
	 * An interface that allows the registered object to handle {@link PropertySourceEvent} events.
	 * 
	 */
	public interface PropertySourceEventHandler {
		/**
		 * Called when a {@link PropertySourceEvent} fires.
		 * 
		 * @param event the event.
		 */
		void onPropertyEvent(PropertySourceEvent event);
	}

}
